// Stand-in for the Facebook SDK's GraphResponse: the stand-in graph request answers with no more than its JSON.
package com.facebook;

public class GraphResponse {
}
