/*
 * Extends FileProvider without changes, so a provider can be declared under its own class name.
 */
package com.dalrilin.lo9;

import androidx.core.content.FileProvider;

public class LogFileProvider extends FileProvider {

}
