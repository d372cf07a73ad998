/*
 * Marker class with no fields; only its type carries meaning.
 */
package com.telrilio.parent.event

class StudyLetterEvent
