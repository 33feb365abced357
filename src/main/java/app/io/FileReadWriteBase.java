package app.io;

/**
 * Base of the file read and write helpers, as in a Kotlin multifile facade; it holds no members
 * of its own.
 */
class FileReadWriteBase {
}
