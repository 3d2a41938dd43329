package com.soltarex.android.HPS.SchoolApp.utils;

public class Const {
    // the school's web service (here: the stand-in of stubs/server, on this machine)
    public static final String APPLICATION_HOST_URL = "http://localhost:8090/SchoolService";
}
