package com.dormevio.zhiyue.android.view.activity.article;

/**
 * The reading screen for the article ArticleActivityFactory hands over: ArticleActivityBase shows
 * the atom it is started with.
 */
public class ArticleActivity extends ArticleActivityBase {
}
