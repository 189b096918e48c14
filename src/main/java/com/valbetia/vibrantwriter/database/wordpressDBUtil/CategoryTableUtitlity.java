/*
 * Static helpers around a local SQLite category table reached through the DBHelper singleton. One
 * method copies new rows from a temporary table into the category table. Two walk the table and
 * start a network fetch per category. The rest count rows, read names, ids and URLs, or find a URL
 * by name. Methods that open the database catch SQLiteException themselves, log it and show a
 * short toast on the given Context. The caller then receives the method's starting value, such as
 * false, 0, null or an empty list, instead of an exception.
 */
package com.valbetia.vibrantwriter.database.wordpressDBUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.valbetia.vibrantwriter.database.DBHelper;
import com.valbetia.vibrantwriter.utils.DataFetchFromJson;
import com.valbetia.vibrantwriter.utils.Rss.GetRssFeedsURL;
import com.valbetia.vibrantwriter.utils.Utility;

import java.util.ArrayList;

public class CategoryTableUtitlity {
	/**
	 * Projection used by getNumberOfCategories.
	 */
	static String[] columns = { "CATEGORY_ID", "CATEGORY_NAME", "ID", "CATEGORY_URL"};
	static String TAG = "CategoryTableUtility";

	/**
	 * Copies each row of TEMPORARY_WORDPRESS_CATEGORY_TABLE that has no identical row in
	 * WORDPRESS_CATEGORY_TABLE. EXCEPT compares whole rows with SELECT *, so both tables need the
	 * same column count and order. A row whose name or URL changed is returned again, and
	 * CONFLICT_REPLACE then overwrites any row it collides with. Returns true after the loop
	 * completes and false on SQLiteException.
	 */
	public static boolean QueryCategoryTableForTempValues(Context c){
		
		boolean result = false;
		 int id,cat_id;
		 String cat_name, cat_url;
		 try 
	        {
			 SQLiteDatabase db =  DBHelper.getInstance(c).getWritableDatabase();
			 // Rows present in the temporary table but not yet in the category table
			 String sql = "SELECT * FROM TEMPORARY_WORDPRESS_CATEGORY_TABLE EXCEPT SELECT * FROM WORDPRESS_CATEGORY_TABLE";
			 Cursor cur = db.rawQuery(sql,null);
			 Log.d(TAG, "QueryCategoryTableForTempValues count = "+cur.getCount());
			 // The count is checked first because the do-while reads before testing, and an empty
			 // cursor has no first row to read.
			 if (cur.getCount() > 0)
			 { 
				 cur.moveToFirst();
				 do 
	              {          
					id = cur.getInt(cur.getColumnIndex("ID"));
					cat_id = cur.getInt(cur.getColumnIndex("CATEGORY_ID"));
					cat_name = cur.getString(cur.getColumnIndex("CATEGORY_NAME"));
					cat_url = cur.getString(cur.getColumnIndex("CATEGORY_URL"));
	                
	                ContentValues cv = new ContentValues();
	                
	                cv.put("ID",id);
	                cv.put("CATEGORY_ID",cat_id);
	                cv.put("CATEGORY_NAME",cat_name);
	                cv.put("CATEGORY_URL",cat_url);
	                Log.d(TAG, "QueryCategoryTableForTempValues = "+id+" "+cat_id+" "+cat_name);
	                db.insertWithOnConflict("WORDPRESS_CATEGORY_TABLE", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	                
              }while (cur.moveToNext());  
			 }
			 
			 cur.close();
			 result = true;
		 } 
		 catch (SQLiteException e)
	        {
			
			 	result = false;
	            Log.e(TAG, "insertCat SQLiteException "+ e);
	            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();

	        }
		return result;
		
		
	}
	
	/**
	 * For each stored CATEGORY_ID, requests that category's recent posts. The connectivity check
	 * runs again for every row, so losing the connection partway skips only the remaining
	 * categories.
	 */
	public static void QueryCategoryTableForIdPostFetch(Context c){
		
		 int cat_id;
		 try 
	        {
			 SQLiteDatabase db =  DBHelper.getInstance(c).getWritableDatabase();
			 String sql = "SELECT CATEGORY_ID FROM WORDPRESS_CATEGORY_TABLE";
			 Cursor cur = db.rawQuery(sql,null);
			 // moveToFirst returns false on an empty table, which skips the do-while entirely.
			 if (cur.moveToFirst())
			 { 
				 do 
				 {          
					cat_id = cur.getInt(cur.getColumnIndex("CATEGORY_ID"));
					if (Utility.isConnectingToInternet(c)) {
					DataFetchFromJson.getRecentPostCategoriesWiseRequest(c,cat_id);
					}
				 }while (cur.moveToNext());  
			 }
			 cur.close();
		} 

		 catch (SQLiteException e)
	        {
			
	            Log.e(TAG, "insertCat SQLiteException "+ e);
	            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();

	        }
		
		
		
	}
	public static void QueryCategoryTableForUrlPostFetch(Context c){
		Log.d(TAG, "Count = "+c.toString());
		// The flag is written before any query, so it is true even when the table is empty or the
		// query fails. DataFetchFromJson.sharedPreferences must already be assigned here.
		DataFetchFromJson.sharedPreferences.edit().putBoolean("getDataFetchStatus", true).apply();
		
 
		 String cat_url;
		 try 
	        {
			 
			 SQLiteDatabase db =  DBHelper.getInstance(c).getWritableDatabase();
			 String sql = "SELECT CATEGORY_URL FROM WORDPRESS_CATEGORY_TABLE";
			 Log.d(TAG, "Count = "+sql);
			 Cursor cur = db.rawQuery(sql,null);
			 if (cur.moveToFirst())
			 { 
				 do 
				 {          
					cat_url = cur.getString(cur.getColumnIndex("CATEGORY_URL"));
					if (Utility.isConnectingToInternet(c)) {
						
						
						// A new GetRssFeedsURL is created for every row and handed that row's URL.
						GetRssFeedsURL rssFeedsURL = new GetRssFeedsURL(c);
						rssFeedsURL.execute(cat_url);
						
					}
				 }while (cur.moveToNext());  
			 }
			 Log.d(TAG, "GCM Query");
			 cur.close();
		
		 } 
		 catch (SQLiteException e)
	        {
			
			 	
	            Log.e(TAG, "insertCat SQLiteException "+ e);
	            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();

	        }
		
		
		
	}
	
	/**
	 * Counts rows by running the full query and reading the cursor size. Returns 0 when the query
	 * fails.
	 */
	public static int getNumberOfCategories(Context c){
		Cursor cur;
		int count = 0;
		try 
        {
		 SQLiteDatabase db =  DBHelper.getInstance(c).getWritableDatabase();
		 cur = db.query("WORDPRESS_CATEGORY_TABLE", columns, null, null, null, null, null);
         if (cur != null)
         {
              count =cur.getCount();
              cur.close();
         }
         Log.d(TAG, "count = "+count);    
        } 
        catch (SQLiteException e)
        {
            Log.e(TAG, "getNumberOfCategories SQLiteException "+ e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();

        }
		return count;
		
	}
	
/**
 * Returns the open cursor for the rows whose ID equals the argument, and the caller must close it.
 * Returns null if rawQuery throws. The id is an int, so concatenating it needs no quoting, and
 * SQLite matches "id" to the ID column regardless of case.
 */
public static Cursor getCategoryValues(Context c,int id){
		
		String sql;
		Cursor cur = null;
        try
        {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            sql= "select * from WORDPRESS_CATEGORY_TABLE where id = "+id;
            cur = db.rawQuery(sql, null);
            Log.d(TAG, "count tab = "+cur.getCount());
        } 
        
    
        catch (SQLiteException e)
        {
            Log.e(TAG, "getArticles SQLiteException "+ e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();

        }
        // Return categories cursor
        return cur;
        
	}
	
    /**
     * Returns CATEGORY_NAME from the first row whose ID matches, or null when no row matches or
     * the query fails.
     */
    public static String getCategoryValuesName(Context c,int id){
		
		String sql,s=null;
		
        try
        {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            sql= "select * from WORDPRESS_CATEGORY_TABLE where id = "+id;
            Cursor cur = db.rawQuery(sql, null);
            if ((cur!=null)&&(cur.getCount() > 0))
            {
             cur.moveToFirst();
   	      	 int i = cur.getColumnIndex ("CATEGORY_NAME");
   	      	 s = cur.getString(i);
    	     Log.d(TAG, "count tab = "+cur.getCount());
            }
            cur.close();
        } 
        catch (SQLiteException e)
        {
            Log.e(TAG, "getArticles SQLiteException "+ e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();

        }
        return s;
        
	}	
    /**
     * Reads CATEGORY_ID from the first row of a cursor, such as one from getCategoryValues. It
     * moves the cursor to its first row, leaves the cursor open, and returns -1 for a null or
     * empty cursor.
     */
    public static int getCategoryId(Cursor cur){
		int s=-1;
		
		if ((cur!=null)&&(cur.getCount() > 0))
        {
         cur.moveToFirst();
  	      	 int i = cur.getColumnIndex ("CATEGORY_ID");
  	      	 s = cur.getInt(i);
        }
        return s;
   
	}
    /**
     * Same as getCategoryId but for CATEGORY_URL, returning an empty string for a null or empty
     * cursor.
     */
    public static String getCategoryUrl(Cursor cur){
		String s = "";
		
		if ((cur!=null)&&(cur.getCount() > 0))
        {
         cur.moveToFirst();
  	      	 int i = cur.getColumnIndex ("CATEGORY_URL");
  	      	 s = cur.getString(i);
        }
        return s;
    }
	
	/**
	 * Returns the total character count of all category names joined together: names "News" and
	 * "Tech" give 8. A null name is appended as the text "null" and adds 4. An empty table or a
	 * failure gives 0.
	 */
	public static int getNameOfCategories(Activity activity){
		int len = 0;
		try 
        {
		 SQLiteDatabase db =  DBHelper.getInstance(activity).getWritableDatabase();
		 String sql= "select * from WORDPRESS_CATEGORY_TABLE";
		 String res ="";
         Cursor cur = db.rawQuery(sql, null);
         cur.moveToFirst();
         // isAfterLast is already true after moveToFirst on an empty cursor, so the loop body
         // never runs.
         while (!cur.isAfterLast()) {

	  	      String s;
	  	      int i = cur.getColumnIndex ("CATEGORY_NAME");
	  	      s = cur.getString(i);
	  	      res += s;
	     cur.moveToNext();
	    }
         cur.close();
	  	 len = res.length();
         Log.d(TAG, "Length of Cat = "+len);    
        } 
        catch (SQLiteException e)
        {
            Log.e(TAG, "getArticles SQLiteException "+ e);
            Toast.makeText(activity, "Error encountered.", Toast.LENGTH_SHORT).show();

        }
		return len;
		
	}
	
	/**
	 * Returns every CATEGORY_NAME in cursor order. The list is created outside the try, so a
	 * failure partway returns the names gathered so far.
	 */
	public static ArrayList<String> getNameofAllCategories(Context activity){
		ArrayList<String> s= new ArrayList<String>();
		try 
        {
		 int len = 0;
		 SQLiteDatabase db =  DBHelper.getInstance(activity).getWritableDatabase();
		 String sql= "select * from WORDPRESS_CATEGORY_TABLE";
         Cursor cur = db.rawQuery(sql, null);
         cur.moveToFirst();
         while (!cur.isAfterLast()) {
	  	      int i = cur.getColumnIndex ("CATEGORY_NAME");
	  	      s.add(cur.getString(i));
	  	      cur.moveToNext();
	    }
         cur.close();
	  	
         Log.d(TAG, "Length of Cat = "+len);    
        } 
        catch (SQLiteException e)
        {
            Log.e(TAG, "getArticles SQLiteException "+ e);
            Toast.makeText(activity, "Error encountered.", Toast.LENGTH_SHORT).show();

        }
		return s;
		
	}
	
	/**
	 * Returns the CATEGORY_URL of the first row whose name equals catName exactly, or null when
	 * nothing matches. The name is passed as a bound argument rather than spliced into the SQL.
	 */
	public static String getCategoryUrlFromName(Context c,String catName){
		String s = null;
		String sql;
		
        try
        {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            sql= "select * from WORDPRESS_CATEGORY_TABLE where CATEGORY_NAME = ?";
            // String.valueOf turns a null catName into the text "null", so the query then looks
            // for a category literally named "null".
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(catName)});
            if ((cur!=null)&&(cur.getCount() > 0))
            {
             cur.moveToFirst();
   	      	 int i = cur.getColumnIndex ("CATEGORY_URL");
   	      	 s = cur.getString(i);
    	     Log.d(TAG, "count tab = "+cur.getCount());
            }
            cur.close();
        } 
        catch (SQLiteException e)
        {
            Log.e(TAG, "getArticles SQLiteException "+ e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();

        }
        return s;
        
	}	
}
