/*
 * Reads crossword content and localized strings from a SQLite database that has one table per game
 * mode and language. Every public query first calls open(), which builds the SQLhelper and
 * writable database once and reuses them until close() clears the helper, so callers need no
 * explicit open. Table-name helpers turn a language into the table for main, video, daily or money
 * schemes. Single-question getters fetch one row by id, restore its text with the block reordering
 * at the end of the class, parse its star positions and pass the text to
 * QuestionScheme.ParseScheme. Bulk getters return every id of a table, or every id with its star
 * positions.
 */
package com.garbevan.crossword;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared through getInstance, but the constructor is public, so separately built instances each
 * get their own helper and database handle.
 */
public class DbAdapter {
	/**
	 * Non-null exactly while open; open() tests this field, not databaseGame, to decide whether to
	 * reconnect.
	 */
	private SQLhelper dbHelperGame;
	/**
	 * Assigned by open() and not cleared by close(); every query relies on its own open() call to
	 * refresh it after a close.
	 */
	private SQLiteDatabase databaseGame;
	private Context context;
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static DbAdapter dbInstance;
	
	/**
	 * The Context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static DbAdapter getInstance(Context a_context)
	{
		if(dbInstance == null)
			dbInstance = new DbAdapter(a_context);
		return dbInstance;
	}
	
	public DbAdapter(Context context)
	  {
	    this.context = context;
	  }
	  
	  /**
	   * Every query method calls this first, so the first query after close() reopens the database
	   * through a fresh helper.
	   */
	  public void open() throws SQLException
	    {
		  //если открыта, то не создаем новый объект
	      if(dbHelperGame == null)
	      {
	    	  dbHelperGame = new SQLhelper(context);
	    	  databaseGame = dbHelperGame.getWritableDatabase();
	      }	      
	    }
	    
	    /**
	     * dbHelperGame is cleared after this, so a later open() creates a new helper.
	     */
	    public void close()
	    {
	      // Must follow open(): with no helper this call throws NullPointerException.
	      dbHelperGame.close();
	      dbHelperGame = null;
	    }
	    
	    //local
	    private static final String DATABASE_TABLE_LOCAL = "local";
	    /**
	     * Column names of the localization table; GetString projects them in this order, which
	     * fixes the column indexes it reads.
	     */
	    public static final String KEY_LOCAL_ROWID = "_id";
	    public static final String KEY_LOCAL_NAME = "identity";
	    public static final String KEY_LOCAL_RUS = "rus";
	    public static final String KEY_LOCAL_EN = "en";
	    
	    public static final String KEY_LOCAL_FR = "fr";
	    public static final String KEY_LOCAL_DE = "de";	
	    public static final String KEY_LOCAL_ES = "es";
	    public static final String KEY_LOCAL_IT = "it";
	    
	    /**
	     * Returns the text stored under a_name in the column for the given language, or an empty
	     * string when no row matches or reading fails.
	     */
	    public String GetString(Constant.Languages language,String a_name)
	    {
	    	//оборачиваем в эксепшн и всегда закрываем курсор
	    	this.open();
	    	
	    	String f_ret = "";
	    	// a_name is passed as a bound selection argument, not concatenated into the WHERE
	    	// text.
	    	Cursor cursor = databaseGame.query(DATABASE_TABLE_LOCAL, new String[]
	    							{	KEY_LOCAL_ROWID, 
	    									KEY_LOCAL_NAME,
	    			                        KEY_LOCAL_RUS,
	    			                        KEY_LOCAL_EN,
	    			                        KEY_LOCAL_FR,
	    			                        KEY_LOCAL_DE,
	    			                        KEY_LOCAL_ES,
	    			                        KEY_LOCAL_IT
	    			                        }, 
	    			                        KEY_LOCAL_NAME + "=?", 
	    			                        new String[] {a_name},
	    			                        null, null, null);

	        try
	        {
				// On an empty cursor moveToFirst returns false and getString then throws, which
				// the catch turns into the empty result.
				cursor.moveToFirst();
				// The index is ordinal + 2 to skip _id and identity, so ordinal 0 reads rus, 1 en,
				// 2 fr, 3 de, 4 es and 5 it; this holds only while the enum order matches the
				// projection order.
				f_ret = cursor.getString(language.ordinal() + 2);	
			} 
	        catch (Exception e) 
			{
	        	return f_ret;
			}
	        finally
	        {
	        	// Runs on both paths, including the early return from the catch.
	        	cursor.close();
	        }
	    	
	    	return f_ret;
	    }
	    
	    //main
		private static final String DATABASE_TABLE_MAIN_RUS = "schemes_main";
		private static final String DATABASE_TABLE_MAIN_EN = "schemes_en_main";
		private static final String DATABASE_TABLE_MAIN_FR = "schemes_fr_main";
		private static final String DATABASE_TABLE_MAIN_ES = "schemes_es_main";
		private static final String DATABASE_TABLE_MAIN_IT = "schemes_it_main";
		private static final String DATABASE_TABLE_MAIN_DE = "schemes_de_main";
		
	    /**
	     * Column names shared by all scheme tables; the money tables are read without
	     * stars_position.
	     */
	    public static final String KEY_QUEST_ROWID = "_id";
	    public static final String KEY_QUEST_QUESTION = "question";
	    public static final String KEY_QUEST_STARS = "stars_position";
	    
	    /**
	     * Russian tables carry no language infix in their names; any enum value not listed falls
	     * through to the English table.
	     */
	    private String GetMainTableName(Constant.Languages language)
	    {
	    	switch (language) 
	    	{
				case English:
					return DATABASE_TABLE_MAIN_EN;
				case Russian:
					return DATABASE_TABLE_MAIN_RUS;
				case French:
					return DATABASE_TABLE_MAIN_FR;
				case Spain:
					return DATABASE_TABLE_MAIN_ES;
				case Italian:
					return DATABASE_TABLE_MAIN_IT;
				case Deutch:
					return DATABASE_TABLE_MAIN_DE;
			}
	    	
	    	return DATABASE_TABLE_MAIN_EN;
	    }
	    
	  //video
	    private static final String DATABASE_TABLE_VIDEO_RUS = "schemes_video";
	    private static final String DATABASE_TABLE_VIDEO_EN = "schemes_en_video";
	    private static final String DATABASE_TABLE_VIDEO_FR = "schemes_fr_video";
	    private static final String DATABASE_TABLE_VIDEO_ES = "schemes_es_video";
	    private static final String DATABASE_TABLE_VIDEO_IT = "schemes_it_video";
	    private static final String DATABASE_TABLE_VIDEO_DE = "schemes_de_video";
	    
	    /**
	     * Same mapping as GetMainTableName, for the video tables.
	     */
	    private String GetVideoTableName(Constant.Languages language)
	    {
	    	switch (language) 
	    	{
				case English:
					return DATABASE_TABLE_VIDEO_EN;
				case Russian:
					return DATABASE_TABLE_VIDEO_RUS;
				case French:
					return DATABASE_TABLE_VIDEO_FR;
				case Spain:
					return DATABASE_TABLE_VIDEO_ES;
				case Italian:
					return DATABASE_TABLE_VIDEO_IT;
				case Deutch:
					return DATABASE_TABLE_VIDEO_DE;
			}
	    	
	    	return DATABASE_TABLE_VIDEO_EN;
	    }
	    
	    //daily
	    private static final String DATABASE_TABLE_DAILY_RUS = "schemes_daily";
	    private static final String DATABASE_TABLE_DAILY_EN = "schemes_en_daily";
	    private static final String DATABASE_TABLE_DAILY_FR = "schemes_fr_daily";
	    private static final String DATABASE_TABLE_DAILY_ES = "schemes_es_daily";
	    private static final String DATABASE_TABLE_DAILY_IT = "schemes_it_daily";
	    private static final String DATABASE_TABLE_DAILY_DE = "schemes_de_daily";
	    
	    /**
	     * Same mapping, for the daily tables.
	     */
	    private String GetDailyTableName(Constant.Languages language)
	    {
	    	switch (language) 
	    	{
				case English:
					return DATABASE_TABLE_DAILY_EN;
				case Russian:
					return DATABASE_TABLE_DAILY_RUS;
				case French:
					return DATABASE_TABLE_DAILY_FR;
				case Spain:
					return DATABASE_TABLE_DAILY_ES;
				case Italian:
					return DATABASE_TABLE_DAILY_IT;
				case Deutch:
					return DATABASE_TABLE_DAILY_DE;
			}
	    	
	    	return DATABASE_TABLE_DAILY_EN;
	    }
	    
	    //money
	    private static final String DATABASE_TABLE_MONEY_RUS = "schemes_money";
	    private static final String DATABASE_TABLE_MONEY_EN = "schemes_en_money";
	    private static final String DATABASE_TABLE_MONEY_FR = "schemes_fr_money";
	    private static final String DATABASE_TABLE_MONEY_ES = "schemes_es_money";
	    private static final String DATABASE_TABLE_MONEY_IT = "schemes_it_money";
	    private static final String DATABASE_TABLE_MONEY_DE = "schemes_de_money";
	    
	    /**
	     * Same mapping, for the money tables.
	     */
	    private String GetMoneyTableName(Constant.Languages language)
	    {
	    	switch (language) 
	    	{
				case English:
					return DATABASE_TABLE_MONEY_EN;
				case Russian:
					return DATABASE_TABLE_MONEY_RUS;
				case French:
					return DATABASE_TABLE_MONEY_FR;
				case Spain:
					return DATABASE_TABLE_MONEY_ES;
				case Italian:
					return DATABASE_TABLE_MONEY_IT;
				case Deutch:
					return DATABASE_TABLE_MONEY_DE;
			}
	    	
	    	return DATABASE_TABLE_MONEY_EN;
	    }
	    
	    /**
	     * Loads one main scheme by _id. When no row matches, it returns a new QuestionScheme whose
	     * fields this method never set.
	     */
	    public QuestionScheme getMainQuestion(Constant.Languages language,long a_ndx) 
	    {
	    	this.open();
	    	String f_table_name = GetMainTableName(language);
	    	
	    	// a_ndx is a long, so concatenating it yields a plain numeric condition.
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID,
	    			KEY_QUEST_QUESTION,KEY_QUEST_STARS},"_id="+a_ndx,null,null,null,KEY_QUEST_ROWID);
	    	
	    	QuestionScheme ret = new QuestionScheme();
	    	if (cursor.moveToFirst()) 
	    	{
	    		ret.id = cursor.getLong(0);
	    		
	    		String f_quest_text = cursor.getString(1);
	    		
	    		// ParseScheme receives the reordered and trimmed text, not the stored one.
	    		f_quest_text = UpdateString(f_quest_text);
				
	    		// Parsing errors from the stars column propagate to the caller; unlike the bulk
	    		// getters, nothing here catches them.
	    		ret.starPositions = ParseStarPositions(cursor.getString(2));
	    		ret.ParseScheme(f_quest_text);

	    	}

	    	cursor.close();
	    	return ret;
	    }

	    /**
	     * Same steps as getMainQuestion, against the video table for the language.
	     */
	    public QuestionScheme getVideoQuestion(Constant.Languages language,long a_ndx) 
	    {
	    	this.open();
	    	String f_table_name = GetVideoTableName(language);
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID,
	    			KEY_QUEST_QUESTION,KEY_QUEST_STARS},"_id="+a_ndx,null,null,null,KEY_QUEST_ROWID);
	    	
	    	QuestionScheme ret = new QuestionScheme();
	    	if (cursor.moveToFirst()) 
	    	{
	    		ret.id = cursor.getLong(0);
	    		String f_quest_text = cursor.getString(1);
	    		
	    		f_quest_text = UpdateString(f_quest_text);
	    		ret.starPositions = ParseStarPositions(cursor.getString(2));
	    		ret.ParseScheme(f_quest_text);
	    	}
	    	cursor.close();
	    	return ret;
	    }
	    
	    /**
	     * Same steps as getMainQuestion, against the daily table for the language.
	     */
	    public QuestionScheme getDailyQuestion(Constant.Languages language,long a_ndx) 
	    {
	    	
	    	this.open();
	    	String f_table_name = GetDailyTableName(language);
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID,
	    			KEY_QUEST_QUESTION,KEY_QUEST_STARS},"_id="+a_ndx,null,null,null,KEY_QUEST_ROWID);
	    	
	    	QuestionScheme ret = new QuestionScheme();
	    	if (cursor.moveToFirst()) 
	    	{
	    		ret.id = cursor.getLong(0);
	    		String f_quest_text = cursor.getString(1);
	    		
	    		f_quest_text = UpdateString(f_quest_text);
	    		ret.starPositions = ParseStarPositions(cursor.getString(2));
	    		ret.ParseScheme(f_quest_text);
	    		
	    		
	    	}
	    	cursor.close();
	    	return ret;
	    }
	    
	    /**
	     * Money tables are queried without stars_position, so starPositions is set to an empty
	     * list instead of being parsed.
	     */
	    public QuestionScheme getMoneyQuestion(Constant.Languages language,long a_ndx) 
	    {
	    	this.open();
	    	String f_table_name = GetMoneyTableName(language);
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID,
	    			KEY_QUEST_QUESTION},"_id="+a_ndx,null,null,null,KEY_QUEST_ROWID);
	    	
	    	QuestionScheme ret = new QuestionScheme();
	    	if (cursor.moveToFirst()) 
	    	{
	    		ret.id = cursor.getLong(0);
	    		
	    		String f_quest_text = cursor.getString(1);
	    		
	    		f_quest_text = UpdateString(f_quest_text);
				
				ret.starPositions = new ArrayList<Integer>();
	    		ret.ParseScheme(f_quest_text);
	    	}

	    	cursor.close();
	    	return ret;
	    }
	    
	    /**
	     * Maps each _id in the main table to its parsed star positions. It returns null both for
	     * an empty table and when any row fails to parse, so callers must handle null rather than
	     * an empty map.
	     */
	    @SuppressLint("UseSparseArrays")
		public HashMap<Integer,ArrayList<Integer>> getMainStarsPositions(Constant.Languages a_language) 
	    {
	    	this.open();
	    	String f_table_name = GetMainTableName(a_language);
	    	
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID,
	    			KEY_QUEST_STARS},null,null,null,null,null);
	    	
	    	HashMap<Integer,ArrayList<Integer>> ret = new HashMap<Integer,ArrayList<Integer>>();
	    	try
	    	{
	    		if (cursor.moveToFirst()) 
	        	{
	        		do
	        		{
	        			// getInt narrows the id to int, and a repeated id replaces the earlier
	        			// entry.
	        			ret.put(cursor.getInt(0),ParseStarPositions(cursor.getString(1)));
	        		}
	        		while(cursor.moveToNext());
	        		
	        		
	        	}
	        	else
	        	{
	        		// Returning from inside try still runs the finally block.
	        		return null;
	        	}
	    		
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		cursor.close();
	    		return null;
	    	}
	    	finally
	    	{
	    		
	    		cursor.close();
	    	}
	    	
	    	
	    	return ret;
	    	
	    }
	    
	    /**
	     * Same as getMainStarsPositions, over the video table.
	     */
	    @SuppressLint("UseSparseArrays")
		public HashMap<Integer,ArrayList<Integer>> getVideoStarsPositions(Constant.Languages a_language) 
	    {
	    	this.open();
	    	String f_table_name = GetVideoTableName(a_language);
	    	
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID,
	    			KEY_QUEST_STARS},null,null,null,null,null);
	    	
	    	HashMap<Integer,ArrayList<Integer>> ret = new HashMap<Integer,ArrayList<Integer>>();
	    	try
	    	{
	    		if (cursor.moveToFirst()) 
	        	{
	        		do
	        		{
	        			ret.put(cursor.getInt(0),ParseStarPositions(cursor.getString(1)));
	        		}
	        		while(cursor.moveToNext());
	        		
	        		
	        	}
	        	else
	        	{
	        		return null;
	        	}
	    		
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		cursor.close();
	    		return null;
	    	}
	    	finally
	    	{
	    		
	    		cursor.close();
	    	}
	    	
	    	
	    	return ret;
	    	
	    }
	    
	    /**
	     * Same as getMainStarsPositions, over the daily table.
	     */
	    @SuppressLint("UseSparseArrays")
		public HashMap<Integer,ArrayList<Integer>> getDailyStarsPositions(Constant.Languages a_language) 
	    {
	    	this.open();
	    	String f_table_name = GetDailyTableName(a_language);
	    	
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID,
	    			KEY_QUEST_STARS},null,null,null,null,null);
	    	
	    	HashMap<Integer,ArrayList<Integer>> ret = new HashMap<Integer,ArrayList<Integer>>();
	    	try
	    	{
	    		if (cursor.moveToFirst()) 
	        	{
	        		do
	        		{
	        			ret.put(cursor.getInt(0),ParseStarPositions(cursor.getString(1)));
	        		}
	        		while(cursor.moveToNext());
	        		
	        		
	        	}
	        	else
	        	{
	        		return null;
	        	}
	    		
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		cursor.close();
	    		return null;
	    	}
	    	finally
	    	{
	    		
	    		cursor.close();
	    	}
	    	
	    	
	    	return ret;
	    	
	    }
	    
	    /**
	     * Returns every _id of the main table in cursor order. An empty table gives an empty list,
	     * and a failure partway returns the ids read so far.
	     */
	    public ArrayList<Integer> getMainIds(Constant.Languages a_language) 
	    {
	    	this.open();
	    	String f_table_name = GetMainTableName(a_language);
	    	
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID},null,null,null,null,null);
	    	
	    	ArrayList<Integer> ret = new ArrayList<Integer>();
	    	try
	    	{
	    		if (cursor.moveToFirst()) 
	        	{
	        		do
	        		{
	        			ret.add(cursor.getInt(0));
	        		}
	        		while(cursor.moveToNext());
	        		
	        		
	        	}
	        	else
	        	{
	        		return ret;
	        	}
	    		
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		cursor.close();
	    		return ret;
	    	}
	    	finally
	    	{
	    		
	    		cursor.close();
	    	}
	    	
	    	
	    	return ret;
	    	
	    }
	    
	    /**
	     * Same as getMainIds, over the video table.
	     */
	    public ArrayList<Integer> getVideoIds(Constant.Languages a_language) 
	    {
	    	this.open();
	    	String f_table_name = GetVideoTableName(a_language);
	    	
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID},null,null,null,null,null);
	    	
	    	ArrayList<Integer> ret = new ArrayList<Integer>();
	    	try
	    	{
	    		if (cursor.moveToFirst()) 
	        	{
	        		do
	        		{
	        			ret.add(cursor.getInt(0));
	        		}
	        		while(cursor.moveToNext());
	        		
	        		
	        	}
	        	else
	        	{
	        		return ret;
	        	}
	    		
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		cursor.close();
	    		return ret;
	    	}
	    	finally
	    	{
	    		
	    		cursor.close();
	    	}
	    	
	    	
	    	return ret;
	    	
	    }
	    
	    /**
	     * Same as getMainIds, over the daily table.
	     */
	    public ArrayList<Integer> getDailyIds(Constant.Languages a_language) 
	    {
	    	this.open();
	    	String f_table_name = GetDailyTableName(a_language);
	    	
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID},null,null,null,null,null);
	    	
	    	ArrayList<Integer> ret = new ArrayList<Integer>();
	    	try
	    	{
	    		if (cursor.moveToFirst()) 
	        	{
	        		do
	        		{
	        			ret.add(cursor.getInt(0));
	        		}
	        		while(cursor.moveToNext());
	        		
	        		
	        	}
	        	else
	        	{
	        		return ret;
	        	}
	    		
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		cursor.close();
	    		return ret;
	    	}
	    	finally
	    	{
	    		
	    		cursor.close();
	    	}
	    	
	    	
	    	return ret;
	    	
	    }
	    
	    /**
	     * Same as getMainIds, over the money table.
	     */
	    public ArrayList<Integer> getMoneyIds(Constant.Languages a_language) 
	    {
	    	this.open();
	    	String f_table_name = GetMoneyTableName(a_language);
	    	
	    	
	    	Cursor cursor = databaseGame.query(f_table_name, new String[]
	    			{KEY_QUEST_ROWID},null,null,null,null,null);
	    	
	    	ArrayList<Integer> ret = new ArrayList<Integer>();
	    	try
	    	{
	    		if (cursor.moveToFirst()) 
	        	{
	        		do
	        		{
	        			ret.add(cursor.getInt(0));
	        		}
	        		while(cursor.moveToNext());
	        		
	        		
	        	}
	        	else
	        	{
	        		return ret;
	        	}
	    		
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		cursor.close();
	    		return ret;
	    	}
	    	finally
	    	{
	    		
	    		cursor.close();
	    	}
	    	
	    	
	    	return ret;
	    	
	    }
	    
	    /**
	     * Splits on single spaces, so "3 7 12" gives [3, 7, 12] and "3 7 " gives [3, 7]. A doubled
	     * or leading space or an empty string yields an empty token, and Integer.valueOf then
	     * throws NumberFormatException; a null input throws NullPointerException.
	     */
	    private ArrayList<Integer> ParseStarPositions(String a_str)
	    {
	    	String[] f_starPositions = a_str.split(" ");
	    	
	    	ArrayList<Integer> f_ret = new ArrayList<Integer>();
	    	int length = f_starPositions.length;
	    	for(int i=0;i<length;++i)
	    	{
	    		f_ret.add(Integer.valueOf(f_starPositions[i]));
	    	}
	    	
	    	return f_ret;
	    }
	    
	  //обратное преобразование
	    private int[] decode = {2,5,8,3,1,9,4,6,10,7};
	    /**
	     * Reorders the input with the decode table, then trims leading and trailing whitespace
	     * from the result.
	     */
	    private String UpdateString(String a_load)
	    {
	    	return ReorderBlocks(a_load, decode).trim();
	    }
	    
	    /**
	     * Cuts the input into whole blocks of a_decode.length characters and, within each block,
	     * emits the character at one-based position a_decode[i] for each i in order; characters
	     * after the last whole block are dropped. With a table {2, 1}, "abcde" has two whole
	     * blocks and yields "badc", and the trailing "e" is lost. Each entry must lie between 1
	     * and the block length.
	     */
	    private String ReorderBlocks(String a_inp,int[] a_decode) 
	    {
	    	int f_scheme_count = a_inp.length()/a_decode.length;
	    	
	    	String f_ret = "";
	    	int f_block = a_decode.length;
	    	
	    	for(int j=0;j<f_scheme_count;++j)
	    	{
	    	for(int i=0;i<f_block;++i)
	    	{
	       		// The index is the block start j*f_block plus the zero-based offset a_decode[i]-1.
	       		f_ret+=a_inp.charAt(a_decode[i]-1+j*f_block);
	    	}
	    	}
    		
	    	return f_ret;
	    }
	    
}
