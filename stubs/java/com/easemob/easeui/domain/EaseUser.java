// Stand-in for the IM UI kit's EaseUser: a contact of the IM account. The app only names the type.
package com.easemob.easeui.domain;

public class EaseUser {
}
