/**
 * One seat's entry in the showdown ranking: the seat, its hand class and its hand ranks.
 */
public final class Lane {

    public byte seat;
    public int score;
    public int[] hand;
}
