/*
 * Plain ComponentActivity subclass that adds no members or behavior of its own.
 */
package com.synovia.mycartracks.activity;

import androidx.activity.ComponentActivity;

public class BaseActivity extends ComponentActivity {
}
