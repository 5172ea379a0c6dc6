// Stand-in for the Facebook SDK's com.facebook.login.widget.ProfilePictureView: there are no
// pictures here, so a user's picture is a plain Facebook-blue square and no user shows nothing.
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

    private String profileId;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
        // No picture is fetched here, unlike the SDK's view.
        setBackgroundColor(profileId == null ? Color.TRANSPARENT : Color.rgb(59, 89, 152));
    }
}
