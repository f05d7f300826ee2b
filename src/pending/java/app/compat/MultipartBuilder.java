/*
 * Collects request parameters as string pairs and serializes them into one query-style body,
 * optionally gzip-compressed. Values enter through the add overloads or addAll, which drop empty
 * values, optionally lower-case them and can record a per-key maximum length in a side map.
 * toQueryString walks the stored pairs, truncates each value to its per-key limit or else to the
 * shared post-value limit, and URL-encodes it. toCompressedBytes gzips that text and falls back to
 * the plain bytes if compression throws. The static guard fields are read by branches in most
 * methods.
 */
package app.compat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The inherited map holds the actual parameter values; lengthLimits is a parallel map keyed by the
 * same names and is only consulted at serialization time.
 */
class MultipartBuilder extends HashMap<String, String> {
  // Control-flow guard values; with their initial values every guarded branch is skipped.
  public static int flowState;
  public static int flowCheck;
  /**
   * Log tag used by toCompressedBytes when compression fails.
   */
  private static String TAG;
  /**
   * Shared truncation length for keys without their own limit; 0 switches it off, and a negative
   * value would reach substring with a negative end and throw.
   */
  private int postValueLengthLimit = 0;
  /**
   * Per-key maximum value lengths; a stored -1 disables truncation for that key, and a missing key
   * or a stored null falls back to the shared limit.
   */
  @Nonnull
  private final HashMap<String, Integer> lengthLimits = new HashMap<>();

  static {
    flowState = 6140;
    ObfuscatedStrings.flowState = 2709;
    Logger2.flowState = 7497;
    if ((flowState ^ 0x17fc) != 0) {
      while (flowState + 13 != 49) {}
      while (true) {
        flowState = (flowState >> 75) % 85;
      }
    }
    flowCheck = 6054;
    Logger2.flowCheck = 5011;
    ObfuscatedStrings.flowCheck = 7670;
    // The tag is built only after the guard fields of this class and the two helper classes have
    // been assigned.
    TAG = Logger2.makeTag(MultipartBuilder.class);
  }

  /**
   * Compresses the text's bytes in the platform default charset, the same charset
   * toCompressedBytes uses for its uncompressed fallback.
   */
  private static byte[] gzip(String text) throws IOException {
    // The initial capacity is only a hint; the buffer grows as needed.
    ByteArrayOutputStream stream = new ByteArrayOutputStream(text.length());
    // Closing the gzip stream at the end of this block writes the gzip trailer, so the buffer only
    // holds a complete stream once the block exits.
    try (GZIPOutputStream gzipStream = new GZIPOutputStream(stream)) {
      gzipStream.write(text.getBytes());
    }
    // With the guard fields at their initial values this whole block is skipped and the buffer is
    // returned unchanged.
    if ((flowCheck ^ 0x17a6) != 0) {
      if ((flowState ^ 0x17fc) == 0) {
        while (true) {
          int check = flowCheck;
          int step = check + 13;
          if (step == 60) {
            while (true) {
              flowCheck = flowCheck % 16 ^ 0x11e0;
              if (flowState <= 6139) {
                while (true) {
                  int state = flowState;
                  int next = state + 52;
                  if (next != 38) {
                    if (next != 104) {
                      continue;
                    }
                    while (true) {
                      flowState = (flowState ^ 0x607) + state;
                    }
                  }
                  flowState = (state + state) % 86 + state;
                  break;
                }
              }
            }
          }
          if (step != 234) {
            if (step != 365) {
              if (step != 417) {
                continue;
              }
              flowCheck = (check * 91 ^ 0x9af) * 87;
              if ((flowState ^ 0x17fc) != 0) {
                break;
              }
              continue;
            }
            flowCheck = check * 125 ^ 0x13e1;
          }
          flowCheck = (flowCheck + check >> 45) + check;
          if ((flowState ^ 0x17fc) != 0) {
            break;
          }
        }
      }
      while (true) {
        int state = flowState;
        int step = state + 26;
        if (step != 49) {
          if (step != 221) {
            if (step != 231) {
              if (step != 257) {
                continue;
              }
              while (true) {
                flowState = flowState + state >> 36 ^ 0x9a3;
              }
            }
            while (true) {
              flowState = (flowState ^ 0xa7f) * 83 % 51;
            }
          }
          flowState = state + state + state ^ 0x3ed;
        }
        while (true) {
          flowState = ((flowState ^ 0x427) + state) * 85;
        }
      }
    }
    // Must come after the try block; reading the buffer before the gzip stream is closed would
    // yield a truncated stream.
    return stream.toByteArray();
  }

  /**
   * Copies another map into this one and returns this builder for chaining.
   */
  @Nonnull
  MultipartBuilder addAll(Map<String, String> map) {
    // A builder source is copied entry by entry so its per-key length limits travel with the
    // values; a plain map has no limits to carry.
    if (map instanceof MultipartBuilder) {
      for (Map.Entry<String, String> entry : map.entrySet()) {
        MultipartBuilder source = (MultipartBuilder) map;
        if (flowState <= 6139) {
          while (true) {
            int state = flowState;
            int step = state + 39;
            if (step != 39) {
              if (step != 75) {
                int value;
                if (step != 176) {
                  if (step != 361) {
                    continue;
                  }
                  value = (state >> 8) % 50;
                } else {
                  value = (state ^ 0x1540) * 68;
                }
                flowState = value;
                break;
              }
              while (true) {
                flowState = (flowState >> 55) + state;
              }
            }
            flowState = (state + state ^ 0xadd) * 55;
          }
        }
        // A null result means the source never recorded a limit for this key.
        Integer limit = source.getLengthLimit(entry.getKey());
        if (limit != null) {
          // Records the limit on this builder first, then stores the value through the
          // non-lower-casing path.
          add(entry.getKey(), entry.getValue(), limit);
          if ((flowCheck ^ 0x17a6) != 0) {
            if (flowState > 6139) {
              while (true) {
                int check = flowCheck;
                int step = check + 52;
                if (step == 55) {
                  while (true) {
                    int current = flowCheck;
                    if ((flowState ^ 0x17fc) != 0) {
                      int state;
                      do {
                        state = flowState;
                      } while (state + 338 != 8);
                      while (true) {
                        flowState = (flowState * 125 + state) * 116;
                      }
                    }
                    flowCheck = current % 46 + check + check;
                  }
                }
                if (step != 117) {
                  if (step == 166) {
                    while (true) {
                      flowCheck = flowCheck * 119 + check;
                      if ((flowState ^ 0x17fc) != 0) {
                        int state;
                        do {
                          state = flowState;
                        } while (state + 273 != 44);
                        flowState = (state ^ 0x10df) % 58 ^ 0x406;
                      }
                    }
                  }
                  if (step != 337) {
                    continue;
                  }
                  int doubled = check + check;
                  if ((flowState ^ 0x17fc) != 0) {
                    while (true) {
                      int state = flowState;
                      int next = state + 299;
                      if (next != 89) {
                        if (next != 131) {
                          continue;
                        }
                        flowState = (state + state) * 30 ^ 0x1182;
                        break;
                      }
                      flowState = state >> 25;
                    }
                  }
                  flowCheck = (doubled + check) % 19;
                  if ((flowState ^ 0x17fc) != 0) {
                    break;
                  }
                } else {
                  flowCheck = (check >> 12) + check;
                  if (flowState <= 6139) {
                    break;
                  }
                }
              }
            }
            while (flowState + 104 != 2) {}
            while (true) {
              flowState = flowState * 55 % 71;
            }
          }
        } else {
          // Keys without a source limit keep whatever limit this builder may already hold for
          // them.
          String key = entry.getKey();
          int state = flowState;
          if (state <= 6139) {
            while (true) {
              int current = flowState;
              int step = current + 52;
              if (step != 8) {
                if (step != 147) {
                  if (step != 335) {
                    continue;
                  }
                  while (true) {
                    flowState = (flowState + current ^ 0x898) + current;
                  }
                }
              } else {
                flowState = (current ^ 0x148e) % 64 % 51;
              }
              flowState = (flowState ^ 0xb44) % 7;
            }
          }
          if (flowCheck <= 6053) {
            if (state <= 6139) {
              while (true) {
                int current = flowState;
                if (current + 208 != 84) {
                  continue;
                }
                flowState = ((current ^ 0xbbf) + current) % 75;
              }
            }
            int check;
            do {
              check = flowCheck;
            } while (check + 104 != 67);
            int stateNow = flowState;
            if (stateNow <= 6139) {
              while (true) {
                int current = flowState;
                int step = current + 234;
                if (step == 45) {
                  flowState = current % 3 % 83 * 126;
                  break;
                }
                if (step != 70) {
                  if (step != 236) {
                    if (step != 280) {
                      continue;
                    }
                    break;
                  }
                } else {
                  flowState = current + current ^ 0x827;
                }
                flowState = flowState % 16 + current;
                break;
              }
              while (true) {
                flowState = flowState * 55 >> 93;
              }
            }
            int shifted = check + check >> 105;
            if ((stateNow ^ 0x17fc) != 0) {
              while (true) {
                int current = flowState;
                int step = current + 351;
                if (step != 11) {
                  if (step != 26) {
                    if (step != 98) {
                      continue;
                    }
                    break;
                  }
                } else {
                  flowState = (current >> 77) * 121;
                }
                flowState = (flowState ^ 0x9d2) >> 12;
                break;
              }
              while (true) {
                flowState = flowState % 43 * 2 >> 14;
                flowState = (flowState ^ 0x9d2) >> 12;
              }
            }
            flowCheck = shifted * 45;
            if ((stateNow ^ 0x17fc) != 0) {
              int current;
              do {
                current = flowState;
              } while (current + 312 != 68);
              flowState = (current * 93 + current) % 102;
            }
          }
          // Goes through add, so empty values from the source are dropped here rather than copied.
          add(key, entry.getValue());
        }
        if (flowCheck <= 6053) {
          if ((flowState ^ 0x17fc) != 0) {
            while (true) {
              int state = flowState;
              int step = state + 130;
              if (step != 85) {
                if (step != 234) {
                  continue;
                }
                while (true) {
                  flowState ^= 0x1b99;
                }
              }
              flowState = (state + state ^ 0x440) + state;
              break;
            }
          }
          while (true) {
            int check = flowCheck;
            int step = check + 65;
            if (step != 92) {
              if (step == 153) {
                do {
                  flowCheck = (flowCheck + check ^ 0x13c1) >> 60;
                } while ((flowState ^ 0x17fc) == 0);
                while (true) {
                  int state = flowState;
                  int next = state + 156;
                  int value;
                  if (next != 94) {
                    if (next != 172) {
                      if (next != 262) {
                        continue;
                      }
                      while (true) {
                        flowState = flowState * 106 % 124 + state;
                      }
                    }
                    value = state >> 33 ^ 0x7ac;
                  } else {
                    value = (flowState ^ 0xc2a) * 113;
                  }
                  while (true) {
                    flowState = value + state;
                    value = (flowState ^ 0xc2a) * 113;
                  }
                }
              }
              if (step != 175) {
                if (step != 289) {
                  continue;
                }
                flowCheck = flowCheck >> 14 ^ 0x1021;
              }
            } else {
              flowCheck = (check ^ 0x1342) >> 70;
              if (flowState <= 6139) {
                while (flowState + 182 != 39) {}
                while (true) {
                  flowState = flowState % 112 >> 73;
                }
              }
              flowCheck = flowCheck >> 14 ^ 0x1021;
            }
            flowCheck = flowCheck % 66 * 98;
          }
        }
      }
      return this;
    }
    // Plain maps are copied wholesale with putAll, bypassing add, so empty values are kept and no
    // limits are recorded.
    putAll(map);
    return this;
  }

  /**
   * Builds the body by appending, for each non-empty value, the key and then the URL-encoded,
   * possibly truncated value.
   */
  @Nonnull
  String toQueryString() {
    StringBuilder builder = new StringBuilder();
    // HashMap iteration order is unspecified, so the order of pairs in the output can differ
    // between builders holding the same data.
    for (String key : keySet()) {
      String value = get(key);
      // Keys whose value is null or empty contribute nothing to the output.
      if (value != null && !value.isEmpty()) {
        if (builder.length() > 0) {
          builder.append("");
        }
        builder.append(key);
        Integer limit = lengthLimits.get(key);
        // Example: limit 5 and value "abcdefgh" gives "abcde"; a limit of -1 leaves the value
        // whole, and a value already within the limit is untouched.
        if (limit != null && limit.intValue() != -1 && value.length() > limit.intValue()) {
          value = value.substring(0, limit.intValue());
        }
        // The shared limit applies only when the key has no per-key entry, so a per-key -1
        // overrides it; e.g. shared limit 3 turns "hello" into "hel".
        if (limit == null && this.postValueLengthLimit != 0) {
          int length = value.length();
          int maxLength = this.postValueLengthLimit;
          if (length > maxLength) {
            value = value.substring(0, maxLength);
          }
        }
        builder.append("");
        // Truncation happens before encoding, so the encoded value can be longer than the limit
        // when characters need escaping.
        builder.append(StringUtils.urlEncode(value));
      }
      if ((flowState ^ 0x17fc) != 0) {
        while (true) {
          int state = flowState;
          int step = state + 78;
          if (step != 1) {
            if (step != 127) {
              continue;
            }
            while (true) {
              flowState = (flowState >> 20 >> 44) * 71;
            }
          }
          flowState = state * 70 + state;
        }
      }
    }
    return builder.toString();
  }

  /**
   * Returns null when no limit was recorded for the key.
   */
  Integer getLengthLimit(String key) {
    return lengthLimits.get(key);
  }

  /**
   * Stores the value with its case preserved.
   */
  @Nonnull
  MultipartBuilder add(String key, @Nullable String value) {
    add(key, value, false);
    return this;
  }

  /**
   * Records the maximum length for the key, then stores the value unchanged in case.
   */
  @Nonnull
  MultipartBuilder add(String key, @Nullable String value, Integer maxLength) {
    // The limit is stored even when the value turns out empty and is not added, so a later value
    // under the same key is still truncated by it.
    lengthLimits.put(key, maxLength);
    if ((flowCheck ^ 0x17a6) != 0) {
      if (flowState <= 6139) {
        while (true) {
          int state = flowState;
          int step = state + 26;
          if (step != 82) {
            if (step != 156) {
              continue;
            }
          } else {
            flowState = state + state + state;
          }
          flowState = (flowState >> 8) + state + state;
          break;
        }
      }
      int check;
      while (true) {
        check = flowCheck;
        int step = check + 13;
        if (step != 41) {
          if (step != 106) {
            if (step != 297) {
              if (step != 496) {
                continue;
              }
              break;
            }
            flowCheck = (check >> 12) % 92;
          }
          while (true) {
            int reduced = flowCheck % 66;
            if ((flowState ^ 0x17fc) != 0) {
              while (true) {
                int state = flowState;
                int next = state + 91;
                if (next != 45) {
                  if (next != 48) {
                    continue;
                  }
                  flowState = state % 17 % 84 + state;
                  break;
                }
                while (true) {
                  flowState = (flowState ^ 0x612) + state;
                }
              }
            }
            flowCheck = reduced * 121 % 30;
          }
        }
        flowCheck = check + check + check;
        if ((flowState ^ 0x17fc) != 0) {
          int result;
          while (true) {
            int state = flowState;
            int next = state + 78;
            if (next != 92) {
              if (next == 191) {
                flowState = state ^ 0x15e7;
                continue;
              }
              if (next == 274) {
                result = state + state + state >> 75;
                break;
              }
              if (next != 329) {
                continue;
              }
              flowState = (state + state) * 10165;
            }
            result = flowState + state >> 75 >> 125;
            break;
          }
          flowState = result;
        }
        break;
      }
      flowCheck = flowCheck + check >> 90;
      if (flowState <= 6139) {
        int state;
        while (true) {
          state = flowState;
          int step = state + 117;
          if (step == 82) {
            break;
          }
          if (step != 118) {
            if (step != 228) {
              continue;
            }
            flowState = state >> 20 ^ 0x117f;
          }
          flowState = flowState + state >> 49;
        }
        while (true) {
          flowState = (flowState + state) * 101 ^ 0x8e1;
        }
      }
    }
    // Truncation is not applied here; the stored value stays full length until toQueryString.
    add(key, value, false);
    return this;
  }

  /**
   * Central insert that the other add overloads delegate to; a repeated key overwrites the earlier
   * value.
   */
  @Nonnull
  MultipartBuilder add(String key, @Nullable String value, boolean lowerCase) {
    // An empty value does not remove an earlier value stored under the same key; that earlier
    // value stays in place.
    if (StringUtils.isNullOrEmpty(value)) {
      return this;
    }

    // Locale.US keeps lower-casing independent of the device locale, avoiding language-specific
    // mappings such as the Turkish dotted and dotless i.
    if (lowerCase) {
      this.put(key, value.toLowerCase(Locale.US));
    } else {
      this.put(key, value);
    }

    return this;
  }

  /**
   * Applies to every key without a per-key limit at the next toQueryString call; 0 disables it.
   */
  void setPostValueLengthLimit(int limit) {
    this.postValueLengthLimit = limit;
  }

  int getPostValueLengthLimit() {
    return this.postValueLengthLimit;
  }

  /**
   * Serializes the current pairs and gzips them; callers receive either compressed or plain bytes
   * with no flag telling which.
   */
  byte[] toCompressedBytes() {
    String body = this.toQueryString();
    byte[] bytes;
    try {
      bytes = gzip(body);
    } catch (IOException e) {
      // The failure is both logged and passed to the crash reporter before the method recovers.
      Logger2.error(TAG, ObfuscatedStrings.decrypt(""), e);
      CrashReporter.getInstance().report(e);
      bytes = null;
    }
    // Falls back to the uncompressed body when compression fails
    return bytes == null ? body.getBytes() : bytes;
  }
}
