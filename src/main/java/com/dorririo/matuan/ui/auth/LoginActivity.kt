/*
 * Opens the login screen with a slide-up animation and reads the from and source extras. It swaps
 * in one fresh LoginFragment tagged "Login", passing from through setFromPage and source as an
 * argument. Back presses are ignored while from equals "key_login_enter_first".
 */
package com.dorririo.matuan.ui.auth

import android.os.Bundle
import com.dorririo.matuan.R
import unnamed.BaseMamaActivity

class LoginActivity : BaseMamaActivity() {
  var from: String = ""

  override fun finish() {
    super.finish()
    overridePendingTransition(R.anim.no_anim, R.anim.slide_bottom_out)
  }

  override fun onBackPressed() {
    if (this.from == "key_login_enter_first") return else super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    overridePendingTransition(R.anim.slide_bottom_in, R.anim.no_anim)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)
    val from = intent.extras?.getString("from")
    val source = intent.extras?.getString("source")
    // If the extra is missing, toString on the null gives the text "null", while the fragment
    // below gets "" instead.
    this.from = from.toString()
    val fragment = supportFragmentManager.findFragmentByTag("Login")

    if (fragment != null) {
      // Drops a fragment left under the same tag, so only the new one is shown.
      supportFragmentManager.beginTransaction().remove(fragment).commit()
    }
    run {
      supportFragmentManager.beginTransaction().add(
        android.R.id.content, LoginFragment().apply { setFromPage(from ?: "") }.apply {
          arguments = Bundle(1).apply {
            putCharSequence("source", source)
          }
        }, "Login"
      ).commit()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
  }

}
