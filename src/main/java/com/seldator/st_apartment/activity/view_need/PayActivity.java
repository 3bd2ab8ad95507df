/*
 * An activity that adds no members of its own to AbActivity.
 */
package com.seldator.st_apartment.activity.view_need;

import com.ab.activity.AbActivity;

public class PayActivity extends AbActivity {
}
