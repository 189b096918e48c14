/*
 * Keeps a local SQLite cache of blog posts in WORDPRESS_POSTS_TABLE, reached through the shared
 * DBHelper instance, with static helpers to insert, count, list, bookmark and prune them. Posts
 * are grouped either by a numeric CATEGORY_ID or by a CATEGORY_URL string, many helpers come in
 * both forms, and MSG_ID picks a post inside a group. Inserting counts the category first and,
 * once it holds ten rows, trims older non-bookmarked rows by POSTED_DATE, while
 * QueryDBClearBlogPosts prunes across the whole table after deleting cached image files. The count
 * and list helpers catch SQLiteException, log it and show a toast, returning 0, false or null,
 * whereas the bookmark and single-post helpers let exceptions reach the caller. Every returned
 * cursor stays open and must be closed by the caller.
 */
package com.valbetia.vibrantwriter.database.wordpressDBUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.utils.Utility;

import java.io.File;

/**
 * This class performs crud operation in the local database.
 * All functions here are static which can be used as WordPressTableUtility.insertRssArticle(...
 * )
 */
public class WordPressTableUtility {
  static String    TAG     = "WordPressTableUtility" ;
  static String[] columns = new String[]{"AUTHOR", "POSTED_DATE", "TITLE", "IMG_URL", "POST_URL", "DESCRIPTION", "CATEGORY_ID", "MSG_ID", "BOOKMARK_IND", "IMG_PID"};

  /**
   * Inserts a post and keeps only the newest 10 non-bookmarked posts of its category.
   *
   * @param category_url category url of the post.
   * @param msg_id       post id.
   */
  public static boolean insertRssArticle (Context c, String author, String postedDate, String
          title, String img_url, String post_url, String description, String bookmark_ind, String
                                                  category_url, int msg_id) {
    ContentValues cv = new ContentValues();
    cv.put("AUTHOR", author);
    cv.put("POSTED_DATE", postedDate);
    cv.put("TITLE", title);
    cv.put("DESCRIPTION", description);
    cv.put("BOOKMARK_IND", bookmark_ind);
    cv.put("IMG_URL", img_url);
    cv.put("POST_URL", post_url);
    cv.put("CATEGORY_URL", category_url);
    cv.put("MSG_ID", msg_id);
    // Becomes true once the chosen branch completes without a SQLiteException.
    Boolean insertStatus = false;
    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      //Keeping only 10 posts in the local db for each category.
      int getPostsCount = getRssNumberOfArticlesCatWise(c, category_url);
      // The count is taken before the insert: with 9 rows the new post becomes the 10th and
      // nothing is pruned; with 10 rows the 11th is inserted and the delete below runs.
      if (getPostsCount < 10) {
        db.insert("WORDPRESS_POSTS_TABLE", null, cv);
        // This whole-table count feeds only the log line.
        Cursor cur = db.rawQuery("SELECT * FROM WORDPRESS_POSTS_TABLE", null);
        int getCount = cur.getCount();
        cur.close();

        Log.d(TAG, "insertArticle posts count less than 10 Count " + getCount);
      } else if (getPostsCount >= 10) {

        db.insert("WORDPRESS_POSTS_TABLE", null, cv);
        // Pruning compares POSTED_DATE values, not rows: a non-bookmarked row of this category
        // survives if its date is among the ten newest dates of the category, bookmarked rows
        // included. Example: 11 rows with distinct dates and an unbookmarked oldest row leave 10;
        // if the oldest is bookmarked, all 11 remain. Rows sharing a kept date also survive.
        String qdb = "DELETE FROM WORDPRESS_POSTS_TABLE WHERE BOOKMARK_IND = 'N' AND CATEGORY_URL = ?"
                + " AND POSTED_DATE NOT IN (SELECT POSTED_DATE FROM WORDPRESS_POSTS_TABLE WHERE "
                + "CATEGORY_URL = ? ORDER BY POSTED_DATE DESC LIMIT 10)";
        // Both placeholders get the same category; String.valueOf turns a null category_url into
        // the text "null".
        db.execSQL(qdb, new Object[]{String.valueOf(category_url), String.valueOf(category_url)});

        Log.d(TAG, "insertArticle posts count greater than 10");
      }
      insertStatus = true;
    } catch (SQLiteException e) {
      // On failure the method logs, notifies the user and returns false.
      Log.e(TAG, "insertArticle SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }
    return insertStatus;
  }

  /**
   * Counts by loading every matching row with SELECT * and taking the cursor's row count; returns
   * 0 when none match or a SQLiteException occurs.
   */
  public static int getRssNumberOfArticlesCatWise (Context c, String category_url) {
    int numberOfArticles = 0;

    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String getCountQ = "SELECT * FROM WORDPRESS_POSTS_TABLE WHERE CATEGORY_URL = ?";
      Cursor cur = db.rawQuery(getCountQ, new String[]{String.valueOf(category_url)});
      numberOfArticles = cur.getCount();
      cur.close();
    } catch (SQLiteException e) {
      Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return numberOfArticles;
  }

  /**
   * Same count as getRssNumberOfArticlesCatWise but keyed on the integer CATEGORY_ID, which is
   * concatenated into the SQL text.
   */
  public static int getNumberOfArticlesCatWise (Context c, int category_id) {
    int numberOfArticles = 0;

    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String getCountQ = "SELECT * FROM WORDPRESS_POSTS_TABLE WHERE CATEGORY_ID = " + category_id;
      Cursor cur = db.rawQuery(getCountQ, null);
      numberOfArticles = cur.getCount();
      cur.close();
    } catch (SQLiteException e) {
      Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return numberOfArticles;
  }

  /**
   * Counts every row in the table regardless of category or bookmark state; 0 on error.
   */
  public static int getNumberOfArticles (Context c) {
    int numberOfArticles = 0;

    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      Cursor cur = db.rawQuery("SELECT * FROM WORDPRESS_POSTS_TABLE", null);
      numberOfArticles = cur.getCount();
      Log.d(TAG, "getNumberOfArticles count " + numberOfArticles);
      cur.close();
    } catch (SQLiteException e) {
      Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return numberOfArticles;
  }

  /**
   * Returns null if the query throws a SQLiteException, otherwise an open cursor over the
   * category's rows that the caller must close.
   */
  public static Cursor getArticles (Context c, int category_id) {
    Cursor cur = null;

    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      // The constant 0 AS _id supplies the _id column that Android's CursorAdapter expects, so
      // every row carries _id 0. ORDER BY sorts the stored POSTED_DATE values, so newest-first
      // holds only if their stored form sorts chronologically.
      String getArticlesQ = "SELECT 0 AS _id, " +
              "AUTHOR, POSTED_DATE, " +
              "TITLE, IMG_URL, POST_URL" +
              ", DESCRIPTION, CATEGORY_ID, MSG_ID, BOOKMARK_IND, IMG_PID " +
              "FROM WORDPRESS_POSTS_TABLE " +
              "WHERE CATEGORY_ID = " + category_id + " ORDER BY POSTED_DATE DESC";

      cur = db.rawQuery(getArticlesQ, null);
    } catch (SQLiteException e) {
      Log.e(TAG, "getArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return cur;
  }

  /**
   * String-keyed counterpart of getArticles; returns CATEGORY_URL instead of CATEGORY_ID and
   * IMG_PID, and null on SQLiteException.
   */
  public static Cursor getRssArticles (Context c, String category_url) {
    Cursor cur = null;
    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String getArticlesQ =
              "SELECT 0 AS _id, AUTHOR, POSTED_DATE, TITLE, IMG_URL, POST_URL, DESCRIPTION, CATEGORY_URL" +
                      ", "
                      + "MSG_ID, BOOKMARK_IND " +
                      "FROM WORDPRESS_POSTS_TABLE " +
                      "WHERE CATEGORY_URL = ?" + " ORDER BY POSTED_DATE DESC";

      cur = db.rawQuery(getArticlesQ, new String[]{String.valueOf(category_url)});
    } catch (SQLiteException e) {
      Log.e(TAG, "getArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return cur;
  }

  /**
   * Lists bookmarked rows from all categories together, newest date first; null on
   * SQLiteException.
   */
  public static Cursor getBookmarkedArticles (Context c) {
    Cursor cur = null;
    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String getArticlesQ =
              "SELECT 0 AS _id, " +
                      "AUTHOR, POSTED_DATE, TITLE, "
                      + "IMG_URL, POST_URL, " +
                      "DESCRIPTION, CATEGORY_URL" +
                      ", "
                      + "MSG_ID, BOOKMARK_IND " +
                      "FROM WORDPRESS_POSTS_TABLE " +
                      "WHERE BOOKMARK_IND = 'Y' ORDER BY POSTED_DATE DESC";

      cur = db.rawQuery(getArticlesQ, null);
    } catch (SQLiteException e) {
      Log.e(TAG, "getArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return cur;
  }

  /**
   * Counts the stored posts with the given message id in the category.
   *
   * @return Returns 0 if the post is not present
   */
  public static int getTitleCount (Context c, int msg_id, int category_id) {
    int countMsg = 0;
    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String selectCount = "select * from WORDPRESS_POSTS_TABLE " + "WHERE CATEGORY_ID = " + category_id + " AND MSG_ID = " + msg_id;
      Cursor countcur = db.rawQuery(selectCount, null);

      countMsg = countcur.getCount();

      countcur.close();
    } catch (SQLiteException e) {
      Log.e(TAG, "getTitleCount SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }
    return countMsg;
  }

  /**
   * Counts the stored posts with the given message id in the category.
   *
   * @return Returns 0 if the post is not present
   */
  public static int getRssTitleCount (Context c, int msg_id, String category_url) {
    int countMsg = 0;
    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String selectCount =
              "select * from WORDPRESS_POSTS_TABLE " + "WHERE CATEGORY_URL = ?" + " AND MSG_ID = " + msg_id;
      Cursor countcur = db.rawQuery(selectCount, new String[]{String.valueOf(category_url)});

      countMsg = countcur.getCount();

      countcur.close();
    } catch (SQLiteException e) {
      Log.e(TAG, "getTitleCount SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }
    return countMsg;
  }

  /**
   * Counts the stored posts with the given message id.
   *
   * @return Returns 0 if the post is not present
   */
  public static int getRssTitleCountBookmarkInd (Context c, int msg_id) {
    int countMsg = 0;
    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String selectCount =
              "select * from WORDPRESS_POSTS_TABLE " + "WHERE MSG_ID = " + msg_id;
      Cursor countcur = db.rawQuery(selectCount, null);

      countMsg = countcur.getCount();

      countcur.close();
    } catch (SQLiteException e) {
      Log.e(TAG, "getTitleCount SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }
    return countMsg;
  }

  /**
   * This function updates bookmark if a title status is Y or N
   *
   * @param bookmarkInd Y or N
   * @param msg_id      message id
   * @return the stored bookmark indicator
   */
  public static String Update_Bookmark_Ind (Context c, String bookmarkInd, int msg_id, int
          category_id) {
    SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
    String BookmarkQuery = "UPDATE WORDPRESS_POSTS_TABLE " +
            "SET BOOKMARK_IND = ? " +
            "WHERE CATEGORY_ID = " + category_id + " AND MSG_ID = " + msg_id;
    // The indicator is bound as a parameter; a null bookmarkInd becomes the text "null".
    db.execSQL(BookmarkQuery, new Object[]{String.valueOf(bookmarkInd)});

    String value = getBookMarkInd(c, msg_id, category_id);
    Log.d(TAG, "bookmarkValue" + value);

    return value;
  }

  /**
   * This function updates bookmark if a title status is Y or N
   *
   * @param bookmarkInd Y or N
   * @param msg_id      message id
   * @return the stored bookmark indicator
   */
  public static String Update_Rss_Bookmark_Ind (Context c, String bookmarkInd, int msg_id) {
    SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
    String BookmarkQuery = "UPDATE WORDPRESS_POSTS_TABLE " +
            "SET BOOKMARK_IND = ? " +
            "WHERE MSG_ID = " + msg_id;
    db.execSQL(BookmarkQuery, new Object[]{String.valueOf(bookmarkInd)});

    String value = getRssBookMarkInd(c, msg_id);
    Log.d(TAG, "bookmarkValue" + value);

    return value;
  }

  /**
   * Reads BOOKMARK_IND from the first row with this MSG_ID; a matching row must exist, because the
   * cursor is read right after moveToFirst without checking its result.
   */
  public static String getRssBookMarkInd (Context c, int msg_id) {
    SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
    String selectCountFB = "select BOOKMARK_IND from WORDPRESS_POSTS_TABLE where MSG_ID = " + msg_id;
    Cursor cur = db.rawQuery(selectCountFB, null);
    cur.moveToFirst();

    String value = cur.getString(cur.getColumnIndex("BOOKMARK_IND"));
    cur.close();
    return value;
  }

  /**
   * Category-scoped counterpart of getRssBookMarkInd with the same need for an existing matching
   * row.
   */
  public static String getBookMarkInd (Context c, int msg_id, int category_id) {
    SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
    String selectCountFB = "select BOOKMARK_IND from WORDPRESS_POSTS_TABLE " + "where CATEGORY_ID = " + category_id + " AND MSG_ID = " + msg_id;
    Cursor cur = db.rawQuery(selectCountFB, null);
    cur.moveToFirst();

    String value = cur.getString(cur.getColumnIndex("BOOKMARK_IND"));
    cur.close();
    return value;
  }

  /**
   * Returns the stored post with the given message id in the category.
   *
   * @return Cursor moved to the first row
   */
  public static Cursor getMessageValues (Context c, int msg_id, int category_id) {
    SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();

    String countMsgFbQuery = "select * from WORDPRESS_POSTS_TABLE " + "where " +
            "CATEGORY_ID = " + category_id + " AND MSG_ID = " + msg_id;
    Cursor cur = db.rawQuery(countMsgFbQuery, null);
    cur.moveToFirst();

    return cur;
  }

  /**
   * Returns the stored post with the given message id in the category.
   *
   * @return Cursor moved to the first row
   */
  public static Cursor getRssMessageValues (Context c, int msg_id, String category_url) {
    SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();

    String countMsgFbQuery = "select * from WORDPRESS_POSTS_TABLE " +
            "where CATEGORY_URL = ?" + " AND MSG_ID = " + msg_id;
    Cursor cur = db.rawQuery(countMsgFbQuery, new String[]{String.valueOf(category_url)});
    cur.moveToFirst();

    return cur;
  }


  /**
   * Deletes cached images and non-bookmarked posts beyond the newest ones; with 0 all
   * non-bookmarked posts are deleted.
   */
  public static void QueryDBClearBlogPosts (Context c, int testMsg) {
    // Only the final delete is wrapped in try; a failing image query throws to the caller before
    // any row is removed.
    SQLiteDatabase newDB = DBHelper.getInstance(c).getWritableDatabase();
    Log.d(TAG, "no of message" + testMsg + "deleted");
    String getImgUrlQuery;
    // Images are chosen against the same newest testMsg posts that the post deletion keeps. With
    // testMsg 0, every non-bookmarked post is chosen, and so is its image.
    if (testMsg != 0) {

      // The subquery ranks dates over the whole table, not per category. Example: testMsg 20
      // selects non-bookmarked rows whose date is not among the 20 newest dates of the table,
      // bookmarked rows included in that ranking.
      getImgUrlQuery = "select IMG_URL from WORDPRESS_POSTS_TABLE where BOOKMARK_IND = 'N' and " +
              "POSTED_DATE not " + "in (select POSTED_DATE from "
              + "WORDPRESS_POSTS_TABLE order by POSTED_DATE desc " +
              "limit " + testMsg + ")";
    } else {
      getImgUrlQuery =
              "select IMG_URL from WORDPRESS_POSTS_TABLE" +
                      " where BOOKMARK_IND = 'N'";
    }
    // The image query runs before the delete so the IMG_URL values of the doomed rows are still
    // readable.
    Cursor deleteImage = newDB.rawQuery(getImgUrlQuery, null);
    //Deleting Image
    Log.d(TAG, "deleteImage count = " + deleteImage.getCount());
    if (deleteImage.getCount() > 0) {

      if (deleteImage.moveToFirst()) {
        do {

          String Url_insideMessage = deleteImage.getString(deleteImage.getColumnIndex
                  ("IMG_URL"));
          Log.d(TAG, "Url_insideMessage " + Url_insideMessage);
          if (Url_insideMessage != null) {

            // The cached file name is the URL with each '/' replaced by 'a', prefixed with "img";
            // for example "p/q.jpg" maps to "imgpaq.jpg".
            String xm = Url_insideMessage.replace('/', 'a');
            String ImgName = "img" + xm;

            // Only names that Utility.isfileExist accepts are deleted, from the app's internal
            // files directory.
            if (Utility.isfileExist(c, ImgName)) {

              try {

                File ImgFile = new File(c.getFilesDir().getAbsolutePath() + '/' + ImgName);
                if (ImgFile.exists()) {

                  Log.d(TAG, "File_path " + ImgFile.getAbsolutePath());
                }
                Log.d(TAG, "File_Location " + c.getFilesDir().getAbsolutePath());
                Log.d(TAG, "File_Location1 " + c.getPackageCodePath());
                Log.d("File size", "" + ImgFile.length());
                // The boolean result of delete is ignored, so a file that cannot be removed is
                // passed over without notice.
                ImgFile.delete();
              } catch (Exception e) {
                Log.e(TAG, "Exception " + e);
              }

              Log.d(TAG, "fetching from storage fileExist");
            }
          }
        } while (deleteImage.moveToNext());
      }
    }
    deleteImage.close();

    Log.d(TAG, "After image deletion");

    String deleteArticle;
    // Uses the same condition as the image query, so the rows deleted are the ones whose images
    // were just removed.
    if (testMsg != 0) {
      deleteArticle = "delete from WORDPRESS_POSTS_TABLE where " +
              "BOOKMARK_IND = 'N' and POSTED_DATE not " +
              "in (select POSTED_DATE from " +
              "WORDPRESS_POSTS_TABLE order by POSTED_DATE desc " +
              "limit " + testMsg + ")";
    } else {

      deleteArticle = "delete from WORDPRESS_POSTS_TABLE where " +
              "BOOKMARK_IND = 'N'";
    }

    try {
      // A failure here is only logged; image files already deleted stay deleted while their rows
      // remain.
      newDB.execSQL(deleteArticle);
    } catch (Exception e) {
      Log.e(TAG, "deletion failed for messages " + e);
    }
  }

  /**
   * Counts rows whose POST_URL equals the argument; returns 0 when none match or on
   * SQLiteException.
   */
  public static int getRssNumberOfArticles (Context c, String POST_URL) {
    int numberOfArticles = 0;

    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      String getCountQ = "SELECT * FROM WORDPRESS_POSTS_TABLE WHERE POST_URL = ?";
      Cursor cur = db.rawQuery(getCountQ, new String[]{String.valueOf(POST_URL)});
      numberOfArticles = cur.getCount();
      cur.close();
    } catch (SQLiteException e) {
      Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return numberOfArticles;
  }

  public static Cursor getArticlesForAllPosts (Context c) {
    Cursor cur = null;
    try {
      SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
      // DISTINCT works over the selected columns only, and _id and CATEGORY_URL are both the
      // constant 0, so copies of a post stored under different categories collapse into one row
      // when their other selected columns match.
      String getArticlesQ = "SELECT DISTINCT 0 AS _id, " +
              "AUTHOR, TITLE, " +
              "POSTED_DATE, MSG_ID, IMG_URL, " +
              "DESCRIPTION, " + 0 + " as CATEGORY_URL, " +
              "POST_URL, BOOKMARK_IND " +
              "FROM WORDPRESS_POSTS_TABLE " + " ORDER BY POSTED_DATE DESC";
      cur = db.rawQuery(getArticlesQ, null);
    } catch (SQLiteException e) {
      Log.e(TAG, "getArticles SQLiteException " + e);
      Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
    }

    return cur;
  }
}
