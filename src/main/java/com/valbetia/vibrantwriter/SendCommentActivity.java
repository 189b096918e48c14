/*
 * Runs a form screen for posting a comment on a post whose id and title arrive as intent extras.
 * Send trims the name, email and content fields and requires all three to be non-empty. If online,
 * it shows a progress dialog the user cannot cancel and calls DataFetchFromJson.postComment. After
 * two seconds it dismisses the dialog and leaves the screen; the timer does not look at any result
 * from postComment.
 */
package com.valbetia.vibrantwriter;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valbetia.vibrantwriter.utils.DataFetchFromJson;
import com.valbetia.vibrantwriter.utils.Utility;

public class SendCommentActivity extends AppCompatActivity {
    private static final String TAG = "SendCommentActivity";
    int postId;
    String title, commentName, commentEmail, commentContent;
    EditText etName, etEmail, etContent;
    Button btnSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_comment);
        final Toolbar topToolBar= (Toolbar)findViewById(R.id.toolbar);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.getInt gives 0 when the key is missing. When there are no extras at all,
            // postId stays 0 and title stays null, so the toolbar shows no title.
            postId = extras.getInt("postId");
            title = extras.getString("title");
        }
        setTitle(title);
        setSupportActionBar(topToolBar);
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));
        topToolBar.setTitleTextAppearance(this,R.style.headerstyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }
        topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);

        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //general information
        etName = (EditText) findViewById(R.id.input_name);
        etEmail = (EditText) findViewById(R.id.input_email);
        etContent = (EditText) findViewById(R.id.input_content);
        btnSend = (Button) findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read again on every tap, so edits made after a failed attempt are
                // picked up.
                commentName = etName.getText().toString().trim();
                commentEmail = etEmail.getText().toString().trim();
                commentContent = etContent.getText().toString().trim();
                // Trimming makes whitespace-only input count as empty; for example, "  " trims to
                // "" and triggers the fill-all-fields toast. The email is checked only for being
                // non-empty, not for its format.
                if (commentName.length() > 0 && commentEmail.length() > 0 && commentContent.length() > 0) {
                    // The dialog is created before the network check, but when offline it is never
                    // shown.
                    final ProgressDialog pDialog = new ProgressDialog(SendCommentActivity.this);
                    pDialog.setMessage("Please wait... Comment is getting posted");
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(false);
                    if (Utility.isConnectingToInternet(getApplicationContext())) {
                        pDialog.show();
                        // postComment encodes the fields for the URL.
                        DataFetchFromJson.postComment(commentName, commentEmail, commentContent, postId);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The guard skips the dismiss if the dialog is no longer showing
                                // when the two seconds are up.
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                // Closes the form once the dialog is gone, returning to the screen
                                // that opened it.
                                onBackPressed();
                            }
                        }, 2 * 1000);
                    } else {
                        Utility.NonetworkToastMessage(getBaseContext());
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please fill all the required(*) fields", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
