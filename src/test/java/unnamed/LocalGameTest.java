/*
 * Plays single-device games opened through StartScreen.openLocalGame and steered through the board
 * screen's own callbacks. Before each test the table manager is reset and autoroll and automove
 * are stored as on. play ticks frames and calls playTurn at the start of each of the user's turns;
 * playTurn feeds the move search's choice to the checker mover point by point. The tests then
 * check the stored statistics, the game result and the board that this loop leaves.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Local games opened the way screen 0 opens them, played through the board screen's actions. */
public class LocalGameTest {

    @BeforeClass
    public static void emulator() {
        TableTest.emulator();
    }

    @Before
    public void tables() {
        TableManager.init();
        Alerts.tableUi = new TableUi();
        // Both settings are written before every test, so a test that wants other values writes
        // them after this and before opening its game.
        Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", BackgammonGame.AUTOROLL, true, true);
        Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", BackgammonGame.AUTOMOVE, true, true);
    }

    /** A form result on the board screen, as its dialogs send them. */
    static void answer(BackgammonGame g, int code) {
        FormScreen result = new FormScreen(0, 0, null);
        result.actionCode = code;
        g.screen.onAction(2, result);
    }

    /** The side to move plays the computer's choice step by step, as a user picks the points. */
    static void playTurn(BackgammonGame g) {
        // The result holds the step count at index 1 and four bytes per step from index 4, the
        // from-point first and the to-point next: step 0 reads indices 4 and 5, step 1 reads 8 and
        // 9.
        byte[] moves = g.board.getMoveSearch().computeBestMove(g.board);
        CheckerMover mover = ((GameBoardCanvas) g.screen).mover;
        for (int i = 0; i < moves[1]; i++) {
            mover.setPoint(moves[4 + 4 * i]);
            g.selectChecker(moves[4 + 4 * i]);
            mover.setPoint(moves[5 + 4 * i]);
            g.processEnemyMove();
        }
        // When the steps leave the board in phase 15, completeUserMove ends the turn; in any other
        // phase the turn is left as the steps left it.
        if (g.board.getPhase() == 15) {
            g.completeUserMove();
        }
    }

    /**
     * Frame ticks, playing the user's turns, until the game-over form shows or the phase is
     * reached. The dice show for a second after each roll: the test lets that second pass at once.
     */
    static void play(BackgammonGame g, int untilPhase) throws Exception {
        // The private field is zeroed before every tick, so each tick sees the roll as long past.
        Field rolled = BackgammonGame.class.getDeclaredField("lastRollTime");
        rolled.setAccessible(true);
        // The cap of 100000 ticks bounds a game that never ends; running out of ticks fails the
        // assertion below.
        for (int i = 0; i < 100000 && !(Alerts.current instanceof GameOverForm); i++) {
            // The phase is checked before the tick, so a caller stopping at phase 1 gets a board
            // still waiting for the turn's first step.
            if (g.board.getPhase() == untilPhase) {
                return;
            }
            // movesMade being 0 keeps a turn already begun from being played twice, and with
            // automove active the game is left to play the turn itself.
            if (g.board.getPhase() == 1 && g.isMyTurn() && g.board.getMovesMade() == 0 && !g.isAutoMoveActive()) {
                playTurn(g);
            }
            rolled.setLong(g, 0);
            g.update(50);
        }
        assertTrue(Alerts.current instanceof GameOverForm);
    }

    static int stat(String key) {
        // A counter never written reads as 0, so the first game of a variant is checked against 0
        // + 1.
        return Storage.readInt(Constants.GAME_SERVICE_NAME, "1.0.0", key, 0);
    }

    @Test
    public void startShowsScreenZero() throws Exception {
        BackgammonMidlet midlet = new BackgammonMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        // The frame thread is taken by reflection before destroyApp so the test can wait on it
        // afterwards.
        Field frameThread = BackgammonMidlet.class.getDeclaredField("frameThread");
        frameThread.setAccessible(true);
        Thread loop = (Thread) frameThread.get(midlet);
        midlet.destroyApp(true);
        // the frame loop ends before the next test plays on this thread
        loop.join();
        assertEquals(0, Alerts.current.getId());
    }

    @Test
    public void gameAgainstTheComputerRunsToItsEndInEachVariant() throws Exception {
        // gtype 1 and 2 keep separate counters under the prefixes g and bg, so each pass reads its
        // own variant's count before its game.
        for (int gtype = 1; gtype <= 2; gtype++) {
            String prefix = gtype == 1 ? "g" : "bg";
            int games = stat(prefix + "_totalgame");
            BackgammonGame g = (BackgammonGame) StartScreen.openLocalGame(1, gtype);
            assertSame(g, TableManager.getCurrentTable());
            play(g, -1);
            GameResult result = g.gameResult;
            Player winner = (Player) result.getWinner();
            // The winner's color offsets the first off index to the winner's slot, whose low four
            // bits must hold 15.
            assertEquals(15, g.board.getBoard().checkerState[g.board.getBoard().getOffIndexA() + winner.getColor()] & 0x0F);
            assertEquals(games + 1, stat(prefix + "_totalgame"));
            // The forms are closed before the next pass, since play stops as soon as a game-over
            // form is current.
            Alerts.closeAll();
        }
    }

    @Test
    public void hotseatTurnsAlternate() throws Exception {
        BackgammonGame g = (BackgammonGame) StartScreen.openLocalGame(2, 2);
        // dice that give each side a move in its first turns (a roll without a move passes the turn)
        Field random = DieRoller.class.getDeclaredField("random");
        random.setAccessible(true);
        // A fixed seed makes every roll of this test the same from run to run.
        random.set(g.dieRoller, new Random(1));
        play(g, 1);
        int first = g.board.getSideToMove();
        playTurn(g);
        play(g, 1);
        // With sides 0 and 1, 1 - first is on move after the first turn, and first again after the
        // second.
        assertEquals(1 - first, g.board.getSideToMove());
        assertTrue(g.isMyTurn());
        playTurn(g);
        play(g, 1);
        assertEquals(first, g.board.getSideToMove());
    }

    @Test
    public void refusedDoubleEndsTheGameForTheDoubler() throws Exception {
        Storage.writeBoolean(Constants.GAME_SERVICE_NAME, "1.0.0", BackgammonGame.AUTOROLL, false, true);
        BackgammonGame g = (BackgammonGame) StartScreen.openLocalGame(2, 2);
        play(g, 1);
        playTurn(g);
        play(g, 8);
        Player doubler = g.board.getPlayer(g.board.getSideToMove());
        answer(g, 1400);
        assertEquals(14, g.board.getPhase());
        answer(g, 1700);
        play(g, -1);
        assertSame(doubler, g.gameResult.getWinner());
        assertEquals(1, g.gameResult.getPoints() * g.board.getCubeValue());
    }

    @Test
    public void acceptedResignationEndsTheGameWithItsPoints() throws Exception {
        BackgammonGame g = (BackgammonGame) StartScreen.openLocalGame(1, 2);
        play(g, 1);
        answer(g, 2200);
        answer(g, 2600);
        play(g, -1);
        assertSame(g.myPlayer, g.gameResult.getLoser());
        assertEquals(2, g.gameResult.getPoints());
    }

    @Test
    public void settingsSurviveANewStart() throws Exception {
        BackgammonGame g = (BackgammonGame) StartScreen.openLocalGame(1, 2);
        MatchOptionsMenu menu = new MatchOptionsMenu();
        menu.buildCommands(1, g);
        menu.buildCommands(2, g);
        // Both settings start true from the @Before method; the next game must read them as false,
        // so the change has to reach storage and not only g.
        menu.handleCommand(new MenuItem(null, "_autoroll", null), g);
        menu.handleCommand(new MenuItem(null, "_confmove", null), g);
        BackgammonGame next = (BackgammonGame) StartScreen.openLocalGame(1, 2);
        assertFalse(next.autoRoll);
        assertFalse(next.confirmMove);
    }
}
