// Stand-in for the Facebook Audience Network SDK's AdView: ad services are not rebuilt here.
package com.facebook.ads;

public class AdView {
}
