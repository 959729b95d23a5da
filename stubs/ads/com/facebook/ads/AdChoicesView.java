// Stand-in for the Facebook Audience Network SDK's AdChoicesView: ad services are not rebuilt here.
package com.facebook.ads;

public class AdChoicesView {
}
