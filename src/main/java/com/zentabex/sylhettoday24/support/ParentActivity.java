/*
 * Empty ActionBarActivity subclass that activities can extend for a common base.
 */
package com.zentabex.sylhettoday24.support;

import android.support.v7.app.ActionBarActivity;

public class ParentActivity extends ActionBarActivity
{
}
