// Adapter: R8 short name b.b.c.AppCompatActivity for androidx.appcompat.app.AppCompatActivity.
package b.b.c;

public class AppCompatActivity extends j {
}
