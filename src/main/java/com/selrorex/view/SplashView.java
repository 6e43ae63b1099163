package com.selrorex.view;

/**
 * Launch screen.
 */
public interface SplashView {
}
