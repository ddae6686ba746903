package unnamed;

/**
 * Adds nothing beyond LocalizedStrings.
 */
public final class DefaultRestoreService extends LocalizedStrings
{
}
