/*
 * Subclass of the support library FileProvider that adds no behavior.
 */
package com.mivorio.dev616791.app694208;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
