/*
 * Plain holder of one Child instance, with no behavior of its own.
 */
package com.telrilio.parent.event

import com.telrilio.parent.module.user.bean.Child

class ChangeAvatarEvent(val child: Child)
