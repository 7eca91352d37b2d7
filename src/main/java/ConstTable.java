/**
 * Exposes two constant byte tables to any class that implements this interface.
 */
public interface ConstTable {
  public static final byte[] FRAME_TABLE = {0, 1, 4, 5, 8, 9, 12, 13, 14, 15, 16, 17};
  public static final byte[] PAIR_TABLE = {1, 2};
}
