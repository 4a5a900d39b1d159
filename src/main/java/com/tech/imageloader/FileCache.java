package com.tech.imageloader;

/**
 * Profile_Activity only types a field with it.
 */
public class FileCache {
}
