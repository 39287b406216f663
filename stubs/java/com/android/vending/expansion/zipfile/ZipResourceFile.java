package com.android.vending.expansion.zipfile;

/**
 * Stand-in for the APK expansion zip library's ZipResourceFile, which no registry serves.
 * ExpansionHelper only names the type (it reads its files from the assets), so it holds nothing.
 */
public class ZipResourceFile
{
}
