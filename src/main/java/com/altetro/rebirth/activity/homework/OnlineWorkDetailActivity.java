package com.altetro.rebirth.activity.homework;

/**
 * The online-homework detail as the list opens it (extras workId and surfaceUrl); the same screen
 * as a push opens, which loads the cover with the rest.
 */
public class OnlineWorkDetailActivity extends OnlineHomeworkDetailActivity {
}
