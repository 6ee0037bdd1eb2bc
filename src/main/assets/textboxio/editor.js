// Stand-in for the vendor rich-text editor script (see index.html): the editor object that
// TextboxEditor drives through evaluateJavascript.
(function () {
  var area = document.getElementById('editor');
  var dirty = false;

  if (area.getAttribute('data-bidi') === 'true') {
    area.setAttribute('dir', 'auto');
  }

  area.addEventListener('input', function () {
    dirty = true;
  });

  function placeCaretAtEnd() {
    var range = document.createRange();
    range.selectNodeContents(area);
    range.collapse(false);
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
  }

  function caretInEditor() {
    var selection = window.getSelection();
    return selection.rangeCount > 0 && area.contains(selection.getRangeAt(0).commonAncestorContainer);
  }

  var editor = {
    content: {
      get: function () {
        return area.innerHTML;
      },
      insertHtmlAtCursor: function (html) {
        area.focus();
        if (!caretInEditor()) {
          placeCaretAtEnd();
        }
        document.execCommand('insertHTML', false, html);
        dirty = true;
      },
      setDirty: function (value) {
        dirty = !!value;
      },
      isDirty: function () {
        return dirty;
      }
    }
  };

  window.textboxio = {
    getActiveEditor: function () {
      return editor;
    }
  };

  var buttons = document.querySelectorAll('#toolbar button[data-command]');
  for (var i = 0; i < buttons.length; i++) {
    buttons[i].addEventListener('click', function (event) {
      area.focus();
      document.execCommand(event.currentTarget.getAttribute('data-command'), false, null);
      dirty = true;
    });
  }

  document.getElementById('insert-image').addEventListener('click', function () {
    if (window.Android) {
      window.Android.insertImage();
    }
  });

  if (window.Android) {
    window.Android.onInitialized();
  }
})();
