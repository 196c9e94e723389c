package com.fennorix.CIL.observer;

/**
 * Something whose changes are passed to an Addin's update.
 */
public interface Subject {
}
