package com.milebex.HappyHeros.egame.big360;

public final class BuildConfig {

    public static final boolean DEBUG = true;

}
