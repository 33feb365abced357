/*
 * Returns the text after the last dot in the file's name, not its directory, or an empty string
 * when there is no dot; for "a.tar.gz" that is "gz".
 */
package app.io;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

class FileUtilsKt extends FilePathBase {
    public static String extension(File $this$extension) {
        Intrinsics.checkNotNullParameter($this$extension, "<this>");
        String name = $this$extension.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return StringsKt.substringAfterLast(name, '.', "");
    }
}
