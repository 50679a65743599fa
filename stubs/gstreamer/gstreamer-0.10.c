/*
 * Stand-in for GStreamer 0.10, which Debian 12 lacks: javacv 0.10's opencv_highgui (x86 only) links
 * libgstbase, libgstreamer, libgstvideo, libgstapp, libgstriff and libgstpbutils -0.10.so.0 for video
 * capture, which the app never uses, and binds their functions lazily. The build (pom.xml, profile
 * x86-natives) compiles this empty file into six shared libraries with those names, so highgui loads.
 */
