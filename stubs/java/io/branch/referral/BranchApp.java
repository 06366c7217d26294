/* Stand-in for the Branch attribution SDK's Application base class: a plain Application (the link service is not here). */
package io.branch.referral;

import android.app.Application;

/** Application base class of apps using links; {@link Branch#getInstance()} needs nothing from it. */
public class BranchApp extends Application {
}
