package com.selrorex.view;

/**
 * Main screen of a premium user.
 */
public interface MainPremiumView extends MainTypeView {
}
