package com.easemob.helpdeskdemo;

/**
 * The settings model that DemoHelper hands to the settings screen. The screen keeps a reference and
 * reads nothing from it yet.
 */
public class DemoModel {
}
