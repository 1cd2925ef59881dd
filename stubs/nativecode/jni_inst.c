/*
 * Stand-in for the IP-setting library (libjni_inst.so) behind FenveMex.JNIInstaller.
 *
 * Instead of searching the network it reads the units from nativecode/jni_inst_units.txt,
 * relative to the working directory, one unit a line:
 *
 *	unitID|password|ipAddress|netmask|gateway|productName
 *
 * Empty lines and lines starting with '#' are skipped. StartSearch reports every unit at once,
 * SetServerAttributes rewrites a unit's ipAddress, netmask and gateway in that file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define UNITS_FILE	"nativecode/jni_inst_units.txt"
#define UNITS_TEMP	"nativecode/jni_inst_units.txt.tmp"

/* results of SetServerAttributes, as FenveMex/Failed.java reads them */
#define RESULT_OK		0
#define RESULT_BAD_PASSWORD	1
#define RESULT_NO_UNIT		2
#define RESULT_FAILED		99

enum { F_ID, F_PW, F_IP, F_SN, F_GW, F_NAME, F_COUNT };

/* The whole units file, NUL-terminated; NULL if it cannot be read. */
static char *readUnits(void)
{
	FILE *f = fopen(UNITS_FILE, "rb");
	char *buf = NULL;
	long len;

	if (f == NULL) {
		return NULL;
	}
	if (fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
		buf = malloc(len + 1);
		if (buf != NULL && fread(buf, 1, len, f) != (size_t) len) {
			free(buf);
			buf = NULL;
		}
		if (buf != NULL) {
			buf[len] = '\0';
		}
	}
	fclose(f);
	return buf;
}

/* Ends the line at its '\n' (dropping a '\r' before it) and returns the start of the next one. */
static char *nextLine(char *line)
{
	char *end = strchr(line, '\n');
	char *next = (end != NULL) ? end + 1 : line + strlen(line);

	if (end == NULL) {
		end = next;
	}
	if (end > line && end[-1] == '\r') {
		end--;
	}
	*end = '\0';
	return next;
}

/* Splits a unit line in place; 0 for blank lines, comments and lines with too few fields. */
static int splitUnit(char *line, char *fields[F_COUNT])
{
	int i;

	if (line[0] == '\0' || line[0] == '#') {
		return 0;
	}
	for (i = 0; i < F_NAME; i++) {
		fields[i] = line;
		line = strchr(line, '|');
		if (line == NULL) {
			return 0;
		}
		*line++ = '\0';
	}
	fields[F_NAME] = line;
	return 1;
}

/* A malloc'ed copy of a Java string ("" for null). */
static char *copyString(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (s == NULL) {
		return strdup("");
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL) {
		return NULL;
	}
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

JNIEXPORT jlong JNICALL Java_FenveMex_JNIInstaller_StartSearch(JNIEnv *env, jobject self)
{
	static const char *keys[] = { "ipAddress", "netmask", "gateway", "productName" };
	static const int values[] = { F_IP, F_SN, F_GW, F_NAME };
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID addUnitInfo = (*env)->GetMethodID(env, cls, "addUnitInfo",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	char *buf, *line, *next, *fields[F_COUNT];
	jlong units = 0;
	int i;

	if (addUnitInfo == NULL) {
		return 0;
	}
	buf = readUnits();
	if (buf == NULL) {
		return 0;
	}
	for (line = buf; *line != '\0' && !(*env)->ExceptionCheck(env); line = next) {
		next = nextLine(line);
		if (!splitUnit(line, fields)) {
			continue;
		}
		for (i = 0; i < 4 && !(*env)->ExceptionCheck(env); i++) {
			jstring id = (*env)->NewStringUTF(env, fields[F_ID]);
			jstring key = (*env)->NewStringUTF(env, keys[i]);
			jstring value = (*env)->NewStringUTF(env, fields[values[i]]);

			(*env)->CallVoidMethod(env, self, addUnitInfo, id, key, value);
			(*env)->DeleteLocalRef(env, id);
			(*env)->DeleteLocalRef(env, key);
			(*env)->DeleteLocalRef(env, value);
		}
		units++;
	}
	free(buf);
	return units;
}

JNIEXPORT jboolean JNICALL Java_FenveMex_JNIInstaller_IsSearching(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

/*
 * FenveMexMgr passes the typed password as newPW and the unit id as oldPW. The unit id is
 * matched ignoring case (the program upper-cases the ids it was given).
 */
JNIEXPORT jint JNICALL Java_FenveMex_JNIInstaller_SetServerAttributes(JNIEnv *env, jobject self,
	jstring newPW, jstring oldPW, jstring ip, jstring sn, jstring gw)
{
	char *pw = copyString(env, newPW), *id = copyString(env, oldPW);
	char *nip = copyString(env, ip), *nsn = copyString(env, sn), *ngw = copyString(env, gw);
	char *buf = NULL, *line, *next, *copy, *fields[F_COUNT];
	FILE *out = NULL;
	jint result = RESULT_FAILED;

	/* a '|' or line break in a value would break the file */
	if (pw == NULL || id == NULL || nip == NULL || nsn == NULL || ngw == NULL
		|| strpbrk(nip, "|\r\n") != NULL || strpbrk(nsn, "|\r\n") != NULL
		|| strpbrk(ngw, "|\r\n") != NULL) {
		goto done;
	}
	buf = readUnits();
	if (buf == NULL) {
		result = RESULT_NO_UNIT;
		goto done;
	}
	out = fopen(UNITS_TEMP, "wb");
	if (out == NULL) {
		goto done;
	}
	result = RESULT_NO_UNIT;
	for (line = buf; *line != '\0'; line = next) {
		next = nextLine(line);
		copy = strdup(line);
		if (copy != NULL && result == RESULT_NO_UNIT && splitUnit(copy, fields)
			&& strcasecmp(fields[F_ID], id) == 0) {
			if (strcmp(fields[F_PW], pw) != 0) {
				result = RESULT_BAD_PASSWORD;
			} else {
				result = RESULT_OK;
				fprintf(out, "%s|%s|%s|%s|%s|%s\n", fields[F_ID], fields[F_PW], nip, nsn, ngw,
					fields[F_NAME]);
				free(copy);
				continue;
			}
		}
		fprintf(out, "%s\n", line);
		free(copy);
	}
	if (fclose(out) != 0 && result == RESULT_OK) {
		result = RESULT_FAILED;
	}
	if (result != RESULT_OK || rename(UNITS_TEMP, UNITS_FILE) != 0) {
		remove(UNITS_TEMP);
		if (result == RESULT_OK) {
			result = RESULT_FAILED;
		}
	}

done:
	free(pw);
	free(id);
	free(nip);
	free(nsn);
	free(ngw);
	free(buf);
	return result;
}
