package com.welnora;

/**
 * The screen that start-up loading reports to.
 */
public interface InitListener {
}
