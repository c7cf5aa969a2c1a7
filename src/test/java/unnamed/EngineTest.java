/*
 * Plays positions through ClassicEngine and NardsEngine and checks move counts, offered targets,
 * hits, bearing off, scoring, evaluation symmetry and undo. The helpers drive the rules step by
 * step. game makes a new game, and setUp writes {point, count, colour} triples onto a zeroed
 * checker state, then resets the board. roll sets both dice, clears the dice state and has the
 * rules work out the turn. move lifts a checker, asserts the target is offered and records the
 * move with its chain tail. LOG turns any reported error into a test failure.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules and move search, driven the way BackgammonGame drives them. */
public class EngineTest {

    /**
     * Info is dropped. An error becomes an AssertionError thrown at the point where the rules
     * report it.
     */
    static final LogSink LOG = new LogSink() {
        public void onInfo(String msg) {
        }

        public void onError(String msg) {
            throw new AssertionError(msg);
        }
    };

    /** A new game of the rules' variant with side 0 to move. */
    static Game game(GameLogic rules) {
        return (Game) rules.createGame(new byte[] { 0, 1, 0, 0, 0 });
    }

    /** Puts the checkers: {point, count, color} triples on an empty board. */
    static void setUp(Game g, int[] pos) {
        Board b = g.getBoard();
        // A fresh zeroed array empties every point before the triples are written. resetState
        // follows so the board works from the new array.
        b.checkerState = new byte[b.getStateSize()];
        for (int i = 0; i < pos.length; i += 3) {
            Board.setPointValue(b.checkerState, pos[i], pos[i + 1], (byte) pos[i + 2]);
        }
        b.resetState();
    }

    static void roll(GameLogic rules, Game g, int d0, int d1) {
        g.getBoard().setDiceValues((byte) d0, (byte) d1);
        g.getBoard().setDiceState(-1, (byte) 0);
        // playTurn works out the turn for the dice, after which getTotalMoves gives the count,
        // e.g. 2 for 6-2.
        rules.playTurn(g);
    }

    /** One summary move, as selectChecker and processEnemyMove make it. */
    static void move(Game g, int from, int to) {
        // countMoves runs only when no move of the turn has been made yet. Later moves use the
        // chains the move search already holds.
        if (g.getMovesMade() == 0) {
            g.getMoveSearch().countMoves(g, from);
        }
        g.getBoard().liftChecker(from);
        int[] targets = g.getBoard().getReachableSquares();
        boolean reachable = false;
        // Index 0 is skipped, and the remaining entries are searched for the target.
        for (int i = 1; i < targets.length; i++) {
            reachable |= targets[i] == to;
        }
        assertTrue(from + "->" + to + " is not offered", reachable);
        Vector chains = g.getMoveSearch().getCurrentChains();
        short[] actions = g.getBoard().updateMovesHistory(from, to, chains);
        // The chain tail is kept only while moves remain in the turn. Nothing is added after the
        // final move.
        if (g.getMovesMade() < g.getTotalMoves()) {
            g.getMoveSearch().chainHistory.addElement(MoveSearch.extractChainTails(chains, new MoveChain(actions)));
        }
    }

    static int at(Game g, int point, int color) {
        return Board.getPointIfOwner(g.getBoard().checkerState, point, color);
    }

    @Test
    public void classicEntersFromTheBarWithTheSecondDieAndHits() {
        GameLogic rules = new ClassicEngine(LOG);
        Game g = game(rules);
        // 6 enters on 18 (held by two), 2 enters on 22 (a blot)
        setUp(g, new int[] { 24, 1, 0, 12, 14, 0, 18, 2, 1, 22, 1, 1 });
        // The checker on the bar (point 24) enters with the 2 on 22 and hits the single colour-1
        // checker there, which goes to point 25.
        roll(rules, g, 6, 2);
        assertEquals(2, g.getTotalMoves());

        g.setPhase(2);
        move(g, 24, 22);
        assertEquals(1, at(g, 22, 0));
        assertEquals(1, at(g, 25, 1));
        assertEquals(1, g.getMoveAt(3)); // hit flag
        // 12->6 then plays the 6, leaving 13 of the 14 checkers on point 12.
        move(g, 12, 6);
        assertEquals(1, at(g, 6, 0));
        assertEquals(13, at(g, 12, 0));
    }

    @Test
    public void nardsHeadRuleAndNoLandingOnTheOpponent() {
        GameLogic rules = new NardsEngine(LOG);
        Game g = game(rules);
        // initCheckers gives the start position in place of a setUp.
        g.getBoard().initCheckers();
        // first 6-6: two checkers leave the head, and 17 -> 11 is the opponent's head
        roll(rules, g, 6, 6);
        assertEquals(2, g.getTotalMoves());
        // 5-3: one checker leaves the head, so every chain ends in the same position
        roll(rules, g, 5, 3);
        assertTrue(GameLogic.hasSingleOutcome(g));
    }

    @Test
    public void classicBearsOffAndWins() {
        GameLogic rules = new ClassicEngine(LOG);
        Game g = game(rules);
        // Side 0 has one checker on 3 and one on 0, with 13 already on 26, the borne-off slot.
        // Side 1 has 15 on point 12.
        setUp(g, new int[] { 3, 1, 0, 0, 1, 0, 26, 13, 0, 12, 15, 1 });
        roll(rules, g, 5, 1);
        assertEquals(2, g.getTotalMoves());
        g.setPhase(2);
        // 3->26 bears off with the 5, and with one checker left there is no result yet.
        move(g, 3, 26);
        assertNull(rules.evaluateState(g));
        // 0->26 with the 1 brings the borne-off count to 15, so side 0 wins.
        move(g, 0, 26);
        GameResult r = rules.evaluateState(g);
        assertSame(g.getPlayer(0), r.getWinner());
    }

    @Test
    public void summaryMoveIsOneCheckersChain() {
        GameLogic rules = new ClassicEngine(LOG);
        Game g = game(rules);
        // 5 -> 26 is 5 -> 3 -> 26, not the hit 5 -> 0 followed by 1 -> 26
        setUp(g, new int[] { 1, 1, 0, 5, 1, 0, 26, 13, 0, 0, 1, 1, 23, 14, 1 });
        roll(rules, g, 5, 2);
        g.setPhase(2);
        move(g, 5, 26);
        assertEquals(1, at(g, 0, 1));
        assertEquals(1, at(g, 1, 0));
        // 2 -> 26 is 2 -> 1 -> 26: the 4 alone would leave the 1 unplayable
        setUp(g, new int[] { 1, 6, 0, 2, 1, 0, 26, 8, 0, 0, 3, 1, 23, 12, 1 });
        roll(rules, g, 4, 1);
        g.setPhase(2);
        move(g, 2, 26);
        // Two moves made shows that both dice were used within the one summary move 2->26.
        assertEquals(2, g.getMovesMade());
        // the same in long nards
        rules = new NardsEngine(LOG);
        g = game(rules);
        // In nards point 24 plays the part that 26 plays on the classic board.
        setUp(g, new int[] { 1, 6, 0, 2, 1, 0, 24, 8, 0, 0, 3, 1, 11, 12, 1 });
        roll(rules, g, 4, 1);
        g.setPhase(2);
        move(g, 2, 24);
        assertEquals(2, g.getMovesMade());
    }

    @Test
    public void scoring() {
        GameLogic classic = new ClassicEngine(LOG);
        Game g = game(classic);
        setUp(g, new int[] { 26, 15, 0, 27, 1, 1, 12, 14, 1 });
        // Side 0 has all 15 on 26 in each case. The score rises from 1 to 2 to 3 as side 1 has one
        // checker on 27, none, or none with one left on point 3 or 25.
        assertEquals(1, classic.evaluateState(g).points);
        setUp(g, new int[] { 26, 15, 0, 12, 15, 1 });
        assertEquals(2, classic.evaluateState(g).points);
        setUp(g, new int[] { 26, 15, 0, 12, 14, 1, 3, 1, 1 });
        assertEquals(3, classic.evaluateState(g).points);
        setUp(g, new int[] { 26, 15, 0, 12, 14, 1, 25, 1, 1 });
        assertEquals(3, classic.evaluateState(g).points);

        GameLogic nards = new NardsEngine(LOG);
        g = game(nards);
        setUp(g, new int[] { 24, 15, 0, 11, 15, 1 });
        // Nards scores 2 when side 1 has all 15 on point 11, and 1 when one of them sits on 25.
        assertEquals(2, nards.evaluateState(g).points);
        setUp(g, new int[] { 24, 15, 0, 11, 14, 1, 25, 1, 1 });
        assertEquals(1, nards.evaluateState(g).points);
    }

    @Test
    public void nardsComputerRatesBothSidesAlike() {
        Game g = game(new NardsEngine(LOG));
        NardsMoveEvaluator search = (NardsMoveEvaluator) g.getMoveSearch();
        // side 1 to move, and the same position seen from side 0: a side's point p is the other's
        // p + 12, and the borne-off counts (24 and 25) change places
        int[][] positions = {
            { 4, 1, 0, 5, 2, 1, 9, 1, 0, 10, 3, 1, 11, 5, 1, 15, 3, 1, 20, 3, 0, 23, 1, 0, 24, 9, 0, 25, 2, 1 },
            { 0, 3, 1, 3, 2, 0, 5, 2, 0, 8, 3, 1, 10, 1, 1, 11, 2, 1, 12, 2, 0, 19, 3, 0, 22, 2, 0, 23, 2, 1,
                24, 4, 0, 25, 4, 1 } };
        for (int k = 0; k < positions.length; k++) {
            int[] pos = positions[k];
            int[] mirrored = new int[pos.length];
            for (int i = 0; i < pos.length; i += 3) {
                // Example: point 4 maps to 16 and point 20 to 8. The counts at 24 and 25 swap, as
                // 49 - 24 = 25 and 49 - 25 = 24.
                mirrored[i] = pos[i] < 24 ? (pos[i] + 12) % 24 : 49 - pos[i];
                mirrored[i + 1] = pos[i + 1];
                mirrored[i + 2] = 1 - pos[i + 2];
            }
            setUp(g, pos);
            g.sideToMove = 1;
            // The rating from side 1's view must equal the mirrored board's rating from side 0's
            // view.
            int rating = search.evaluateChain(g, g.getBoard().checkerState);
            setUp(g, mirrored);
            g.sideToMove = 0;
            assertEquals(search.evaluateChain(g, g.getBoard().checkerState), rating);
        }
    }

    @Test
    public void computerMoveIsLegal() {
        GameLogic[] all = { new ClassicEngine(LOG), new NardsEngine(LOG) };
        for (int v = 0; v < all.length; v++) {
            Game g = (Game) all[v].createGame(new byte[] { 0, 1, 0, 1, 1 });
            roll(all[v], g, 4, 6);
            byte[] moves = g.getMoveSearch().computeBestMove(g);
            // replayed as a received move (phase 4)
            g.setMovesHistory(moves);
            // moves[1] is taken as the number of moves in the history the search returned.
            g.setTotalMoves(moves[1]);
            g.setMovesMade(0);
            g.setPhase(4);
            for (int j = 0; j < moves[1]; j++) {
                // Move k's from and to are read at 4*(k+1) and 4*(k+1)+1: 4 and 5 for the first
                // move, 8 and 9 for the second.
                move(g, g.getMoveAt(4 * (g.getMovesMade() + 1)), g.getMoveAt(4 * (g.getMovesMade() + 1) + 1));
            }
            // 4-6 is no double, so both dice give exactly two moves.
            assertEquals(2, g.getMovesMade());
        }
    }

    @Test
    public void undoRestoresTheHitBlot() {
        GameLogic rules = new ClassicEngine(LOG);
        Game g = game(rules);
        setUp(g, new int[] { 12, 2, 0, 9, 1, 1, 20, 2, 1 });
        // The clone keeps the position before the roll for the comparison after undo.
        byte[] start = (byte[]) g.getBoard().checkerState.clone();
        roll(rules, g, 3, 1);
        g.setPhase(2);
        move(g, 12, 9);
        // 12->9 hits the colour-1 blot on 9, which goes to 25.
        assertEquals(1, at(g, 25, 1));
        assertEquals(12, g.getBoard().computeUndoSize());
        // After computeUndoSize the checker state must equal the start again, with the blot back
        // on 9 and no moves made.
        assertArrayEquals(start, g.getBoard().checkerState);
        assertEquals(0, g.getMovesMade());
    }
}
