package com.selrorex.view;

/**
 * Main screen of any user type.
 */
public interface MainTypeView {
}
