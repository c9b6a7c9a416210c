/*
 * Shows a splash screen while the database is prepared in the background, then opens
 * StartActivity. onCreate applies the theme, schedules a reminder when fewer than 100 daily
 * crosswords are recorded for the current language, loads sounds, records the screen density and
 * picks a logo and title for the language. A timer thread and AppInitializerTask run side by side
 * and share the volatile completed flag. The task sets the flag on success, and the timer keeps
 * the splash up for at least 2.5 seconds and then until the flag is set, before switching screens
 * on the UI thread. A failed initialization shows an error dialog whose Ok closes the activity.
 */
package com.garbevan.crossword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

public class InitActivity extends AppCompatActivity {
	/**
	 * Written on the UI thread by onPostExecute and read by the timer thread, so it is volatile.
	 */
	private volatile Boolean completed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so it applies to the views created afterwards.
		if (Constant.IsDarkMode(this)) {
			setTheme(R.style.CustomThemeDark);
		} else {
			setTheme(R.style.CustomTheme);
		}
		super.onCreate(savedInstanceState);

		Constant.Languages lang = Constant.GetLanguage(this);

		//если загружено меньше 100 ежедневных кроссвордов, ставим напоминание
		int gotDailyCount = Constant.GetLastDailyIdIndex(this, Constant.GetLangPostfix(lang));

		// Each of the six language checks schedules the same reminder under the same 100-count
		// condition.
		if (lang == Constant.Languages.Russian) {
			if (gotDailyCount < 100) {
                scheduleDailyNotification();
			}
		}
        if (lang == Constant.Languages.English) {
            if (gotDailyCount < 100) {
                scheduleDailyNotification();
            }
        }
        if (lang == Constant.Languages.Deutch) {
            if (gotDailyCount < 100) {
                scheduleDailyNotification();
            }
        }
        if (lang == Constant.Languages.French) {
            if (gotDailyCount < 100) {
                scheduleDailyNotification();
            }
        }
        if (lang == Constant.Languages.Spain) {
            if (gotDailyCount < 100) {
                scheduleDailyNotification();
            }
        }
        if (lang == Constant.Languages.Italian) {
            if (gotDailyCount < 100) {
                scheduleDailyNotification();
            }
        }

		CustomSoundPool.InitSound(this);

			setContentView(R.layout.activity_init);
			getWindow().getDecorView().setSystemUiVisibility(Constant.immersiveUiFlags);

		TakeDensity();
		
		int logoSource;
		String logoText;

			// English and the default set the starting pair, and the checks below override it for
			// Deutch, French, Spain and Italian, so Russian and any unlisted language keep the
			// Russian logo and title.
			if (lang == Constant.Languages.English) {
				logoSource = R.drawable.logo_en;
				logoText = "Crossword: Puzzle collection";
			} else {
				logoSource = R.drawable.logo;
				logoText = "Кроссворды: Большой сборник";
			}

		if (lang == Constant.Languages.Deutch) {
			logoSource = R.drawable.logo_de;
			logoText = "Deutsches Kreuzworträtsel";
		}

		if (lang == Constant.Languages.French) {
			logoSource = R.drawable.logo_fr;
			logoText = "Mots croisés - jeu de lettres";
		}

		if (lang == Constant.Languages.Spain) {
			logoSource = R.drawable.logo_es;
			logoText = "Colección de crucigramas";
		}

		if (lang == Constant.Languages.Italian) {
			logoSource = R.drawable.logo_it;
			logoText = "Collezione di cruciverba";
		}

		ImageView imageView = findViewById(R.id.init_image);
		if(imageView!=null)
		{
		 imageView.setImageResource(logoSource);	
		}

			AutoResizeTextView textView = findViewById(R.id.init_text);
			if(textView!=null)
			{
				textView.setTextAutoSize(logoText);
				if (Constant.IsDarkMode(this)) {
					textView.setTextColor(ContextCompat.getColor(this, R.color.game_center_headers_dark));
				} else {
					textView.setTextColor(ContextCompat.getColor(this, R.color.dialog_result_text));
				}
			}
	
			
			StartTimer();

			// AsyncTask runs doInBackground off the UI thread and delivers its result to
			// onPostExecute on the UI thread.
			new AppInitializerTask().execute();

	}

	/**
	 * Queues a single PushWorker run two days from now with the localized message. Cancelling the
	 * dailyPush tag first means each qualifying launch replaces the pending reminder and restarts
	 * the two-day delay. Russian text is the default for any language not listed.
	 */
	private void scheduleDailyNotification() {
		Constant.Languages language = Constant.GetLanguage(this);

		String messageData = "Кроссворд дня ждет тебя, проведи время с пользой для ума!";

		if (language == Constant.Languages.English) {
			messageData = "The crossword of the day is waiting for you, spend time with the benefit of the mind!";
		}

		if (language == Constant.Languages.Deutch) {
			messageData = "Das Kreuzworträtsel des Tages wartet auf Sie. Verbringen Sie Zeit mit der Wohltat Ihres Geistes!";
		}

		if (language == Constant.Languages.French) {
			messageData = "Les mots croisés du jour vous attendent, passez du temps au bénéfice de l'esprit !";
		}

		if (language == Constant.Languages.Spain) {
			messageData = "El crucigrama del día te está esperando, ¡dedica tiempo con el beneficio de la mente!";
		}

		if (language == Constant.Languages.Italian) {
			messageData = "Il cruciverba del giorno ti aspetta, trascorri il tempo con il beneficio della mente!";
		}

		Data pushWorkerData = new Data.Builder().putString("message", messageData).build();
		WorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(PushWorker.class)
				.setInitialDelay(2, TimeUnit.DAYS)
				.setInputData(pushWorkerData)
				.addTag("dailyPush")
				.build();
		//Удаляем все запросы в фоновом режиме
		WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("dailyPush");
		//Задаем новое уведомление в фоновом режиме
		WorkManager.getInstance(getApplicationContext()).enqueue(mWorkRequest);
	}

	/**
	 * Sleeps in 100 ms steps and compares pastTime to timeout for equality, which works only
	 * because 2500 and each 300 ms extension are multiples of 100. Example: if the task completes
	 * at 2.9 s, the check at 2.5 s extends the timeout to 2.8 s, the check at 2.8 s extends it to
	 * 3.1 s, and the loop exits at 3.1 s.
	 */
	private void StartTimer()
	{

		Thread timerThread = new Thread(){
			@Override
			public void run() {
				
				int timeout = 2500;
				
				int pastTime = 0;
				try {
					while(pastTime < timeout)
					{
						sleep(100);
						pastTime+=100;
						
						//даже если быстрее прочитали, картинку показываем не меньше 2.5 секунд
						if(pastTime==timeout)
						{
							//если инициализация не завершена, продлеваем ожидание
							if(!completed)
							{
								// Keeps extending by 300 ms until the background task sets
								// completed, and ends once the splash is closed, as the error
								// dialog's Ok does.
								if(isFinishing())
									return;
								timeout+=300;
							}
						}
					}
					
								
					// Activity transitions must run on the UI thread, so startMainActivity is
					// posted there from the timer thread.
					InitActivity.this.runOnUiThread(new Runnable() 
			        {
					    public void run() 
					    {
					      startMainActivity();
					    }
			        });
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally
				{
					// Runs on every exit from the try block: after the posted start, after an
					// interruption and after the early return in the wait loop.
					finish();
				}
				
				
			}
		};
		
		timerThread.start();
		
		
	}

	//Простое сохранение плотности экрана и перевод в абсолютные значения
	private void TakeDensity() {

		// This is done once per process through the static flag. startDensity scales the screen
		// height against 580, and the int cast applies to startDensity before the multiplication,
		// so a 1450-pixel height gives 2.5 and a padding of 2 * 15 = 30, not 37.
		if(!Constant.densityTaked)
		{
			Constant.densityTaked = true;

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics( metrics );

				Constant.startDensity = metrics.heightPixels/580f;
				Constant.dialogPadding = (int)Constant.startDensity*15;
			
			
			
		}
		
	}

	/**
	 * Only SQLiteException becomes a false result; other exceptions from SQLhelper.Initialize are
	 * not caught here.
	 */
	private class AppInitializerTask extends AsyncTask<Void, Void, Boolean> 
    {

		@Override
	    protected Boolean doInBackground(Void... params) 
	    {
	    	try
	    	{
	            SQLhelper.Initialize();	
	            return true;
	    	}
	        catch(SQLiteException e)
	        {
	        	return false;
	        }	    	
	    }

	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	        super.onPostExecute(result);

	        if(result)
	        {
	    		// Only sets the flag; the timer thread makes the transition at its next check
	    		// where pastTime reaches the timeout.
	    		completed = true;
	        }
	        else
	        {
	        	showInitErrorDialog("Application initialization failed");	
	        }
	    }
    }
	 
	/**
	 * Ok cancels the dialog and finishes the activity; the timer thread then sees isFinishing,
	 * returns, and its finally block calls finish again.
	 */
	private void showInitErrorDialog(String message)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		builder.setTitle("Error")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message)
		.setNegativeButton("Ok",
		  new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id)
		      {
		    	  dialog.cancel();
		    	  finish();
		      }
		  });		 

		builder.create().show();	

	}
	
	/**
	 * Finishing the splash keeps it off the back stack, and overridePendingTransition follows
	 * startActivity so the custom animation applies to this switch.
	 */
	private void startMainActivity()
	{
		finish();
		
    	Intent myIntent = new Intent(this, StartActivity.class);
    	startActivity(myIntent); 

		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
		
	}
	
  	 @Override
  	  public void onStart() {
  	    super.onStart(); 
  	 }

  	 
     @Override
  	 public void onStop() {
  		super.onStop(); //Always call the superclass
  	 }
     
     @Override
     protected void onDestroy() {
     	super.onDestroy(); //Always call the superclass 	  	   
     }  
	
}
