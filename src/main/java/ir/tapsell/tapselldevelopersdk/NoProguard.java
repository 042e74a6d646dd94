package ir.tapsell.tapselldevelopersdk;

/**
 * Marks the SDK's public classes, whose names and members must be kept as they are.
 */
public interface NoProguard {
}
