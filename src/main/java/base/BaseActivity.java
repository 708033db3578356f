package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of the lesson viewer, drill and study plan screens.
 */
public class BaseActivity extends AppCompatActivity {
}
