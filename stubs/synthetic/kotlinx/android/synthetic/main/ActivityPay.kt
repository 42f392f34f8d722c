// Stand-in for the retired Kotlin Android Extensions' synthetic views of layout activity_pay.
package kotlinx.android.synthetic.main.activity_pay

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.x9453.vpn.qcdn.gtb.R

val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.imageClose: ImageView get() = findViewById(R.id.imageClose)
