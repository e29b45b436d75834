package unnamed;

/**
 * Created with each game session; nothing reads it.
 */
public final class Messages {
}
