// Stand-in for the Facebook SDK (a sign-in service that cannot start here).
package com.facebook;

public class GraphResponse {
}
