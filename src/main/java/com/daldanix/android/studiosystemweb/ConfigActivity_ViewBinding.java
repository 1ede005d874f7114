/*
 * Fills the activity's Butter Knife fields from its view tree and clears them again on unbind. The
 * one-argument constructor searches the window's decor view, and the other searches the given
 * view. unbind drops the target before nulling the fields, so a second call throws.
 */
package com.daldanix.android.studiosystemweb;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConfigActivity_ViewBinding implements Unbinder {
  private ConfigActivity target;

  @UiThread
  public ConfigActivity_ViewBinding(ConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfigActivity_ViewBinding(ConfigActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view has another type, so a layout lacking one of these ids fails at bind time.
    target.ustawieniaToolbar = Utils.findRequiredViewAsType(source, R.id.ustawieniaToolbar, "field 'ustawieniaToolbar'", Toolbar.class);
    target.inputUrl = Utils.findRequiredViewAsType(source, R.id.inputUrl, "field 'inputUrl'", EditText.class);
    target.buttonZapisz = Utils.findRequiredViewAsType(source, R.id.buttonZapisz, "field 'buttonZapisz'", Button.class);
    target.buttonDemo = Utils.findRequiredViewAsType(source, R.id.buttonDemo, "field 'buttonDemo'", Button.class);
    target.buttonAnuluj = Utils.findRequiredViewAsType(source, R.id.buttonAnuluj, "field 'buttonAnuluj'", Button.class);
    target.versionView = Utils.findRequiredViewAsType(source, R.id.versionView, "field 'versionView'", TextView.class);
  }

  @Override
  public void unbind() {
    ConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ustawieniaToolbar = null;
    target.inputUrl = null;
    target.buttonZapisz = null;
    target.buttonDemo = null;
    target.buttonAnuluj = null;
    target.versionView = null;
  }
}
