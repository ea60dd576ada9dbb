/* Stand-in for the engine's native library libtychephysics.so, which app.core.Engine loads with
 * System.loadLibrary("tychephysics"). No Java code declares a native method, so the library is empty:
 * the build compiles it with gcc into target/native so that the load succeeds. */
