/* Stand-in for the native jaw tracking library (libJT.so) that torrotor.jawtracking.JawTrackingJNAWrapper
 * loads through JNA. There is no tracker here: an instance simulates one. It keeps the marker
 * positions it is given (mm), and its transformations follow a smooth jaw motion in time since the
 * instance was made: the upper jaw sways a little, the lower jaw opens and closes about a hinge
 * behind its markers. Transformations are 4 x 4 matrices, row by row (lower first, then upper, as
 * with the markers). Preview images are grey, 240 rows of 376 bytes: in direct mode the markers as
 * the two cameras would see them, in API mode the last camera frames handed in (of the same size).
 * Status codes are those of the wrapper (JT_...). */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JT_SUCCESS 0
#define JT_ERROR_ALREADY_INITIALIZED 2
#define JT_ERROR_COULD_NOT_OPEN_CALIBRATION_FILE 3
#define JT_ERROR_UNEXPECTED_NUMBER_OF_MARKERS 8

#define ROWS 240
#define COLS 376

typedef struct {
	double start;
	int markers_set, api_mode;
	double lower[15], upper[15];
	double kalman[4];
	unsigned char frame[2][ROWS * COLS];
} jt;

/* one tracker at a time, as there is one device */
static jt *current = NULL;

static double now(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static jt *create(int api_mode, int *status)
{
	if (current != NULL) {
		*status = JT_ERROR_ALREADY_INITIALIZED;
		return NULL;
	}
	current = calloc(1, sizeof(jt));
	current->start = now();
	current->api_mode = api_mode;
	*status = JT_SUCCESS;
	return current;
}

jt *get_jaw_tracking_instance(const char *markerType, int fps, const char *calibPath, int *status)
{
	FILE *f = calibPath != NULL ? fopen(calibPath, "r") : NULL;
	if (f == NULL) {
		*status = JT_ERROR_COULD_NOT_OPEN_CALIBRATION_FILE;
		return NULL;
	}
	fclose(f);
	return create(0, status);
}

jt *get_jaw_tracking_instance2(const char *markerType, int *status)
{
	return create(1, status);
}

/* like the library, expects a live instance */
void destroy_jaw_tracking_instance(jt *h)
{
	fprintf(stderr, "JT: instance closed after %.1f s\n", now() - h->start);
	if (h == current)
		current = NULL;
	free(h);
}

void set_marker_positions(jt *h, const double *lower, const double *upper)
{
	memcpy(h->lower, lower, sizeof h->lower);
	memcpy(h->upper, upper, sizeof h->upper);
	h->markers_set = 1;
}

int set_kalman_filter_parameters(jt *h, double p0, double p1, double p2, double p3)
{
	h->kalman[0] = p0;
	h->kalman[1] = p1;
	h->kalman[2] = p2;
	h->kalman[3] = p3;
	return JT_SUCCESS;
}

void get_camera_preview_image_size(jt *h, int *s)
{
	s[0] = ROWS;
	s[1] = COLS;
}

/* the poses at time t: upper sways sideways, lower = upper * opening about the hinge */
static void poses(jt *h, double t, double lower[16], double upper[16])
{
	double sway = 1.5 * sin(2 * M_PI * 0.3 * t);
	double a = 0.08 * (1 - cos(2 * M_PI * 0.8 * t)); /* 0 .. 0.16 rad */
	double cy = 0, cz = 0;
	for (int i = 0; i < 5; i++) {
		cy += h->lower[i * 3 + 1] / 5;
		cz += h->lower[i * 3 + 2] / 5;
	}
	/* hinge: 60 mm behind and 20 mm above the lower markers, along x */
	double py = cy + 60, pz = cz + 20, c = cos(a), s = sin(a);
	double u[16] = { 1, 0, 0, sway, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	double l[16] = { 1, 0, 0, sway, 0, c, -s, py - c * py + s * pz, 0, s, c, pz - s * py - c * pz, 0, 0, 0, 1 };
	memcpy(upper, u, sizeof u);
	memcpy(lower, l, sizeof l);
}

static int transformations(jt *h, double *lower, double *upper)
{
	if (!h->markers_set)
		return JT_ERROR_UNEXPECTED_NUMBER_OF_MARKERS;
	poses(h, now() - h->start, lower, upper);
	return JT_SUCCESS;
}

int get_transformations(jt *h, double *lower, double *upper)
{
	return transformations(h, lower, upper);
}

void set_camera_images(jt *h, const unsigned char *c1, const unsigned char *c2)
{
	memcpy(h->frame[0], c1, ROWS * COLS);
	memcpy(h->frame[1], c2, ROWS * COLS);
}

int get_transformations2(jt *h, double *lower, double *upper, const unsigned char *i1, const unsigned char *i2)
{
	set_camera_images(h, i1, i2);
	return transformations(h, lower, upper);
}

/* direct mode: the markers seen now by the two cameras, set a little apart */
static void draw_markers(jt *h, unsigned char *img, double side)
{
	double lower[16], upper[16], cx = 0, cz = 0;
	for (int r = 0; r < ROWS; r++)
		memset(img + r * COLS, 40 + r / 8, COLS);
	if (!h->markers_set)
		return;
	for (int i = 0; i < 5; i++) {
		cx += (h->lower[i * 3] + h->upper[i * 3]) / 10;
		cz += (h->lower[i * 3 + 2] + h->upper[i * 3 + 2]) / 10;
	}
	poses(h, now() - h->start, lower, upper);
	for (int i = 0; i < 10; i++) {
		const double *p = i < 5 ? h->lower + i * 3 : h->upper + (i - 5) * 3;
		const double *m = i < 5 ? lower : upper;
		double x = m[0] * p[0] + m[1] * p[1] + m[2] * p[2] + m[3];
		double y = m[4] * p[0] + m[5] * p[1] + m[6] * p[2] + m[7];
		double z = m[8] * p[0] + m[9] * p[1] + m[10] * p[2] + m[11];
		int u = (int) (COLS / 2 + 4 * (x - cx) + side * 0.3 * y);
		int v = (int) (ROWS / 2 - 4 * (z - cz));
		for (int dv = -4; dv <= 4; dv++)
			for (int du = -4; du <= 4; du++)
				if (du * du + dv * dv <= 16 && u + du >= 0 && u + du < COLS && v + dv >= 0 && v + dv < ROWS)
					img[(v + dv) * COLS + u + du] = 235;
	}
}

int update_cameras(jt *h)
{
	if (!h->api_mode) {
		draw_markers(h, h->frame[0], -1);
		draw_markers(h, h->frame[1], 1);
	}
	return JT_SUCCESS;
}

void get_camera_preview_images(jt *h, unsigned char *c1, unsigned char *c2)
{
	memcpy(c1, h->frame[0], ROWS * COLS);
	memcpy(c2, h->frame[1], ROWS * COLS);
}
