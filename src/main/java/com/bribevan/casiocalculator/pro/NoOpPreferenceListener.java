package com.bribevan.casiocalculator.pro;

/**
 * Empty type; CalcMenu assigns an instance to the tax preference's onBindEditTextListener.
 */
public final class NoOpPreferenceListener {
}
