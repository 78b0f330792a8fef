# comment
  ! indented comment
SELECT ''{0}'' FROM t WHERE id = {1}
