package com.google.android.play.core.review;

/**
 * Stand-in for Play's review ticket (see ReviewManager).
 */
public class ReviewInfo {
}
