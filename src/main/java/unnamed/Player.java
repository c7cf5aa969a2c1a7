package unnamed;

/**
 * A player of the game: its place number, checker colour, name and whether the computer plays it.
 */
public final class Player {

    public int id; // place number, 1 or 2
    public byte color; // 0 or 1
    public String name;
    public int place;
    private boolean computer;

    public Player(int id, byte color, boolean computer) {
        this.id = id;
        this.place = id;
        this.color = color;
        this.computer = computer;
    }

    public final int getId() {
        return id;
    }

    public final byte getColor() {
        return color;
    }

    public final void setColor(byte color) {
        this.color = color;
    }

    public final boolean isComputer() {
        return computer;
    }
}
