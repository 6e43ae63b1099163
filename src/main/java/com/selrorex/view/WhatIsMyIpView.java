package com.selrorex.view;

/**
 * Route key: opens the what-is-my-IP page.
 */
public interface WhatIsMyIpView {
}
