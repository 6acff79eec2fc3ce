package app.chess.engine;

import app.chess.move.Square;

/**
 * One move as the search and the board view see it: the square a piece leaves and the square it
 * goes to.
 */
public class GameState {
    Square from, to;

    public GameState(Square from, Square to) {
        this.from = from;
        this.to = to;
    }

    public Square getFrom() {
        return from;
    }

    public Square getTo() {
        return to;
    }
}
