package app.io;

/**
 * Base of the file path helpers, as in a Kotlin multifile facade; it holds no members of its own.
 */
class FilePathBase {
}
