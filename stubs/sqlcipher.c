/*
 * Stand-in for SQLCipher's native library (libsqlcipher.so). The real one ships only Android-ABI
 * builds and cannot load on the JVM; this empty library lets System.loadLibrary("sqlcipher")
 * succeed under Robolectric. The database is opened by androidx.sqlite's framework helper
 * (see SupportOpenHelperFactory.kt beside this file) and is not encrypted.
 */
int sqlcipher_stub_loaded(void) { return 1; }
