/*
 * Checks the database adapter against the prepared fixture. It covers localized strings, the main,
 * video, daily and money question tables, their star maps and their id lists. Every test only
 * reads, so the order of the tests does not matter.
 */
package com.garbevan.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

    private DbAdapter db;

    @Before
    public void setUp() throws Exception {
        // Runs before the adapter is fetched so that the adapter reads the fixture rows the
        // assertions expect.
        TestSupport.PrepareDatabase();
        db = DbAdapter.getInstance(TestSupport.App());
    }

    @Test
    public void getStringReadsTheLanguageColumnAndNothingForAnUnknownKey() {
        // Indexed by the Languages ordinal, so these checks hold only if the enum is declared in
        // the order Russian, English, French, Deutch, Spain, Italian.
        String[] play = {"Играть", "Play", "Jouer", "Spielen", "Jugar", "Gioca"};
        for (Constant.Languages language : Constant.Languages.values())
            assertEquals(play[language.ordinal()], db.GetString(language, "play"));
        // An unknown key gives an empty string rather than null.
        assertEquals("", db.GetString(Constant.Languages.English, "no_such_key"));
        db.close();
        // Reads must keep working after close.
        assertEquals("Play", db.GetString(Constant.Languages.English, "play"));
    }

    @Test
    public void questionsOfEachKindAreDecodedAndParsed() {
        QuestionScheme main = db.getMainQuestion(Constant.Languages.English, 1);
        assertEquals(1, main.id);
        assertEquals(3, main.questions.size());
        Question across = main.questions.get(0);
        assertEquals("CAT", across.answer);
        assertEquals("PET THAT PURRS", across.questionForBottom);
        assertTrue(across.isHorizontal);
        assertEquals(3, across.length);
        // Cells are numbered across the grid: the across clue covers 1, 2, 3, and the down clue
        // starting at cell 3 steps 10 per row to 13 and 23.
        assertEquals(Arrays.asList(1, 2, 3), across.answerCells);
        Question down = main.questions.get(1);
        assertFalse(down.isHorizontal);
        assertEquals(Arrays.asList(3, 13, 23), down.answerCells);
        // The money scheme below has an empty star list, not a null one.
        assertEquals(Arrays.asList(1, 24), main.starPositions);

        assertEquals("КОТ", db.getMainQuestion(Constant.Languages.Russian, 1).questions.get(0).answer);
        assertEquals("SUN", db.getVideoQuestion(Constant.Languages.English, 1).questions.get(0).answer);
        assertEquals("BROT", db.getDailyQuestion(Constant.Languages.Deutch, 1).questions.get(0).answer);
        QuestionScheme money = db.getMoneyQuestion(Constant.Languages.Italian, 1);
        assertEquals("LIBRO", money.questions.get(0).answer);
        assertTrue(money.starPositions.isEmpty());
    }

    @Test
    public void anUnknownIdGivesAnEmptyScheme() {
        // An id with no row still returns a scheme, with id 0 and null questions, so callers must
        // test questions for null.
        QuestionScheme scheme = db.getMainQuestion(Constant.Languages.English, 99);
        assertEquals(0, scheme.id);
        assertNull(scheme.questions);
    }

    @Test
    public void starMapsAndIdListsCoverEachTable() {
        // Maps each scheme id to its star cells; entry 2 must equal that scheme's own
        // starPositions.
        HashMap<Integer, java.util.ArrayList<Integer>> stars = db.getMainStarsPositions(Constant.Languages.French);
        assertEquals(2, stars.size());
        assertEquals(db.getMainQuestion(Constant.Languages.French, 2).starPositions, stars.get(2));
        assertEquals(1, db.getVideoStarsPositions(Constant.Languages.Spain).size());
        assertEquals(1, db.getDailyStarsPositions(Constant.Languages.Russian).size());

        List<Integer> one = Arrays.asList(1);
        assertEquals(Arrays.asList(1, 2), db.getMainIds(Constant.Languages.Spain));
        assertEquals(one, db.getVideoIds(Constant.Languages.Italian));
        assertEquals(one, db.getDailyIds(Constant.Languages.English));
        assertEquals(one, db.getMoneyIds(Constant.Languages.Deutch));
    }
}
