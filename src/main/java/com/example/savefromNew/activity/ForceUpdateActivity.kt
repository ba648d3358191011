/*
 * Screen that lets the update dialog open only once storage write permission is held. onCreate
 * asks for the permission at once. The flag is set either directly, when the permission is already
 * held, or later through onRequestPermissionsResult. The update button then either shows the
 * dialog or asks again, and the shared permissionGranted flag links these paths.
 */
package com.example.savefromNew.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.update.dialog.UpdateDialogFragment
import com.example.savefromNew.R.id as ViewIds
import com.example.savefromNew.R

open class ForceUpdateActivity : AppCompatActivity() {

    /**
     * Only ever set to true, so a permission revoked later is not noticed while this instance
     * lives.
     */
    private var permissionGranted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        requestStoragePermission()
        findViewById<Button>(ViewIds.update).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                if(permissionGranted){
                    val newFragment = UpdateDialogFragment()
                    val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                    // Any earlier dialog under the same tag is removed in the same transaction, so
                    // repeated taps leave a single copy.
                    val prev: Fragment? = supportFragmentManager.findFragmentByTag("update_app")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)
                    newFragment.show(ft, "update_app")
                }
                else{
                    requestStoragePermission()
                }

            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // 69 matches the request code passed in requestStoragePermission; an empty result, as
            // from a cancelled request, leaves the flag false.
            69 -> {
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) permissionGranted = true
            }
        }
    }

    private fun requestStoragePermission() {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), 69)
        }
        else{
            permissionGranted = true
        }
    }
}
